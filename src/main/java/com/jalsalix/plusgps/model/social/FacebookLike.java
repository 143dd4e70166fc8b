/*
 * A FacebookCheer subtype marking a like; ShareMessage stores a serialized list of them.
 */
package com.jalsalix.plusgps.model.social;

import java.io.Serializable;

public class FacebookLike extends FacebookCheer implements Serializable {
	
	private static final long serialVersionUID = -8026264945428144239L;

	public FacebookLike() { }
	
	public FacebookLike(String id, String name) {
		super(id, name);
	}
}
