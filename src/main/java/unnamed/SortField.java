/*
 * Seven sort keys, from date through calories, with ordinals 0 to 6.
 */
package unnamed;

public enum SortField {
	SORT_FIELD_DATE, SORT_FIELD_DURATION, SORT_FIELD_NAME, SORT_FIELD_DISTANCE, SORT_FIELD_ASCENT, SORT_FIELD_TYPE, SORT_FIELD_CALORIES;
}
