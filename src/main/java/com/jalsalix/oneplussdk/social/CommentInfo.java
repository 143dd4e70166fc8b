/*
 * Holds an outgoing comment's text and recipient id, checks that both are non-blank, and copies
 * them into the inherited key-value map under text and upmIdTo.
 */
package com.jalsalix.oneplussdk.social;

import com.jalsalix.oneplussdk.OutBoundInfo;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public class CommentInfo extends OutBoundInfo {
  
  private static String JSON_TEXT = "text";
  
  private static String JSON_TO_USER_ID = "upmIdTo";
  
  private String text;
  
  /**
   * The person who receives the comment.
   */
  private String toUserId;
  
  public CommentInfo(final String text, final String toUserId) {
    this.text = text;
    this.toUserId = toUserId;
    // The fields are assigned first, but a blank or null value makes Validate.isTrue throw
    // IllegalArgumentException before the map is filled.
    Validate.isTrue(StringUtils.isNotBlank(text), "text must not be blank");
    Validate.isTrue(StringUtils.isNotBlank(toUserId), "toUserId must not be blank");
    populateInternalJsonMap();
  }
  
  private void populateInternalJsonMap() {
    setValueWithKey(JSON_TEXT, text);
    setValueWithKey(JSON_TO_USER_ID, toUserId);
  }

  public String getText() {
    return text;
  }

  public String getToUserId() {
    return toUserId;
  }
  
  @Override
  public String toString() {
    // Builds the JSON-shaped string by hand from the getters, using the same keys as the map.
    return String.format("{\"%s\":\"%s\",\"%s\":\"%s\"}", JSON_TEXT, getText(), JSON_TO_USER_ID, getToUserId());
  }
  
  
}
