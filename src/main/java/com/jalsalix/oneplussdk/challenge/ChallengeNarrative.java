/*
 * Declares an empty class with no fields or methods.
 */
package com.jalsalix.oneplussdk.challenge;

public class ChallengeNarrative {
}
