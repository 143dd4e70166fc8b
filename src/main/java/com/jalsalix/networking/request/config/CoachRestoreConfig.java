/*
 * Adds nothing to NetworkRequestConfig; it only gives CoachRestoreRequest its own configuration
 * type.
 */
package com.jalsalix.networking.request.config;

public class CoachRestoreConfig extends NetworkRequestConfig {

}
