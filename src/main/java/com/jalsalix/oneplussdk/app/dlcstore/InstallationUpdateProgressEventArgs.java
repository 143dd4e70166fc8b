/*
 * Event payload type that declares no fields or methods.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

public class InstallationUpdateProgressEventArgs {
}
