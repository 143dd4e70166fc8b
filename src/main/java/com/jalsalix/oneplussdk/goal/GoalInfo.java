package com.jalsalix.oneplussdk.goal;

import com.jalsalix.oneplussdk.DomainBuilder;
import com.jalsalix.oneplussdk.OutBoundInfo;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Represents the <code>GoalInfo</code> resource, which
 * holds the goal information for a user
 */
public class GoalInfo extends OutBoundInfo {
	
	private static final String JSON_START_TIME = "goalDate";
	private static final String JSON_END_TIME = "ENDTIME";
	private static final String JSON_TARGET = "TARGETVALUE";
	private static final String JSON_GOAL_TYPE = "goalType";
	private static final String JSON_GOAL_FILTERS = "filters";
	private static final String JSON_NAME = "name";
	private static final String JSON_GOAL_ID = "GOAL_ID";
	private String goalId;
	private GoalType goalType;
	private String name;
	private Calendar endTime;
	private Set<GoalFilter> goalFilters;	
	private Integer targetValue;
	private Calendar startTime;

	
	/**
	 * Private; GoalInfo objects are made through GoalInfoBuilder.
	 */
	private GoalInfo() {}

	/**
	 * GoalInfoBuilder used to get a valid GoalInfo object
	 * @param builder
	 */
	protected GoalInfo(GoalInfoBuilder builder) {
		// goalId and name are passed to setValueWithKey even when null. The remaining fields are
		// written only when set.
		goalId = builder.goalId;
		setValueWithKey(JSON_GOAL_ID, goalId);
		
		name  = builder.name;
		setValueWithKey(JSON_NAME, name);
		
		goalType = builder.goalType;
		if (goalType != null) {
			setValueWithKey(JSON_GOAL_TYPE, goalType.getGoalTypeNameValue());
		}
		
		if (builder.startTime != null){
			startTime = builder.startTime;
			// Times are sent as epoch milliseconds.
			setValueWithKey(JSON_START_TIME, startTime.getTimeInMillis());
		}
		
		if (builder.endTime != null) {
			endTime = builder.endTime;
			setValueWithKey(JSON_END_TIME, endTime.getTimeInMillis());
		}
		
		if (builder.targetValue != null) {
			targetValue = builder.targetValue;
			setValueWithKey(JSON_TARGET, targetValue.intValue());
		}
		
		// With no filters, the JSON gets the literal string "[{}]" and getGoalFilters returns null
		// rather than an empty set.
		if (!builder.goalFilters.isEmpty()) {
			// The builder's own set is kept, not copied. Adding filters to the builder afterwards
			// also changes this GoalInfo.
			goalFilters = builder.goalFilters;
			setValueWithKey(JSON_GOAL_FILTERS, builder.goalFilters);
		} else {
			String emptyFilters = "[{}]";
			setValueWithKey(JSON_GOAL_FILTERS, emptyFilters);
		}
	}

	/**
	 * hashCode and equals use the same seven fields; keep them in step.
	 */
	@Override
	public int hashCode() {
		
		HashCodeBuilder hcb = new HashCodeBuilder();
		hcb.append(this.goalId);
		hcb.append(this.name);
		hcb.append(this.goalType);
		hcb.append(this.startTime);
		hcb.append(this.endTime);
		hcb.append(this.targetValue);
		hcb.append(this.goalFilters);
		
		return hcb.toHashCode();
	}


	@Override
	public boolean equals(Object rhs) {	
		boolean result = this == rhs;
		
		if (!result && rhs instanceof GoalInfo) {
			final GoalInfo that = (GoalInfo) rhs;
			
			result = new EqualsBuilder()
					.append(this.goalId, that.goalId)
					.append(this.name, that.name)
					.append(this.goalType, that.goalType)
					.append(this.startTime, that.startTime)
					.append(this.endTime, that.endTime)
					.append(this.targetValue, that.targetValue)
					.append(this.goalFilters, that.goalFilters)
					.isEquals();	
		}
		
		return result;
	}


	/**
	 * @return the goalId
	 */
	public String getGoalId() {
		return goalId;
	}

	/**
	 * @return the goalType
	 */
	public GoalType getGoalType() {
		return goalType;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the endTime
	 */
	public Calendar getEndTime() {
		return endTime;
	}

	/**
	 * @return the goalFilters
	 */
	public Set<GoalFilter> getGoalFilters() {
		return goalFilters;
	}

	/**
	 * @return the startTime
	 */
	public Calendar getStartTime() {
		return startTime;
	}

	/**
	 * @return the targetValue
	 */
	public Integer getTargetValue() {
		return targetValue;
	}


	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}


	public static final class GoalInfoBuilder implements DomainBuilder<GoalInfo> {
		private String goalId;
		private GoalType goalType;
		private String name;
		private Calendar startTime;
		private Calendar endTime;
		private Integer targetValue;
		private Set<GoalFilter> goalFilters =  new HashSet<GoalFilter>();
		
		
		/**
		 * Pace for goals that have the predicate PACE i.e. for goals of the type RUNNING_GOAL_GO_FASTER
		 */
		private Integer pace;
		
		/**
		 * Builders come only from the forObject factories.
		 */
		private GoalInfoBuilder() {
			
		}
		
		/**
		 * Use this method when using GoalType
		 * 
		 * All parameters are required
		 * 
		 * Will throw Validation exceptions if any of the parameters are null
		 * 
		 * @param goalType
		 * @param name
		 * @param startTime
		 * @param endTime
		 * @param targetValue
		 * @return {@link GoalInfoBuilder}
		 */
		public static GoalInfoBuilder forObject(GoalType goalType, String name, Calendar startTime, Calendar endTime, Integer targetValue) {
			// Every argument must be non-null; Validate.notNull throws NullPointerException
			// otherwise.
			Validate.notNull(goalType);
			Validate.notNull(name);
			Validate.notNull(startTime);
			Validate.notNull(endTime);
			Validate.notNull(targetValue);
			
			return new GoalInfoBuilder().
												withGoalType(goalType).
												withName(name).
												withStartTime(startTime).
												withEndTime(endTime).
												withTargetValue(targetValue);
		}

		
		/**
		 * Use this method when the goal type is given by its name
		 * 
		 * All parameters are required
		 * 
		 * Will throw Validation exceptions if any of the parameters are null
		 * 
		 * @param goalType
		 * @param name
		 * @param startTime
		 * @param endTime
		 * @param targetValue
		 * @return {@link GoalInfoBuilder}
		 */
		public static GoalInfoBuilder forObject(String goalType, String name, Calendar startTime, Calendar endTime, Integer targetValue) {
			Validate.notNull(goalType);
			Validate.notNull(name);
			Validate.notNull(startTime);
			Validate.notNull(endTime);
			Validate.notNull(targetValue);
			
			return new GoalInfoBuilder().
												withGoalType(goalType).
												withName(name).
												withStartTime(startTime).
												withEndTime(endTime).
												withTargetValue(targetValue);
		}
		
		
		/**
		 * Use this method to refer to a goal by its id
		 * 
		 * All parameters are required
		 * 
		 * Will throw Validation exceptions if any of the parameters are null
		 * 
		 * @param goalId
		 * @return {@link GoalInfoBuilder}
		 */
		public static GoalInfoBuilder forObject(String goalId) {
			// Only the id is set, so goalType stays null and build adds no default filters.
			Validate.notNull(goalId);
			
			return new GoalInfoBuilder().
							withGoalId(goalId);
		}
		
		
		public GoalInfoBuilder withGoalId(String goalId) {
			StringUtils.isNotBlank(goalId);
			this.goalId = goalId;
			return this;
		}
		
		public GoalInfoBuilder withName(String name) {
			StringUtils.isNotBlank(name);
			this.name = name;
			return this;
		}
		
		public GoalInfoBuilder withGoalType(GoalType goalType) {
			Validate.notNull(goalType);
			this.goalType = goalType;
			return this;
		}

		
		public GoalInfoBuilder withGoalType(String goalType) {
			StringUtils.isNotBlank(goalType);			
			this.goalType = GoalType.getGoalTypeFromString(goalType);
			
			return this;
		}

		
		public GoalInfoBuilder withStartTime(Calendar startTime) {
			Validate.notNull(startTime);
			this.startTime = startTime;
			return this;
		}
		
		public GoalInfoBuilder withEndTime(Calendar endTime) {
			Validate.notNull(endTime);
			this.endTime = endTime;
			return this;
		}
		
		public GoalInfoBuilder withTargetValue(Integer targetValue) {
			// This must be allowed to be assigned to any value
			this.targetValue = targetValue;
			return this;
		}
		
		
		/**
		 * Filters collect in one set across calls; calling with no arguments adds nothing.
		 */
		public GoalInfoBuilder withGoalFilters(GoalFilter... filters) {
			this.goalFilters.addAll(Arrays.asList(filters));
			return this;
		}
		
		public GoalInfoBuilder withPace(Integer pace) {
			// This must be allowed to be assigned to any value
			this.pace = pace;
			return this;
		}
		
		@Override
		public GoalInfo build() {
			// Default filters are added first, so a RUNNING_GOAL_GO_FASTER goal ends with both the
			// activityType=run filter and the pace filter.
			populateFilters();
			if (GoalType.RUNNING_GOAL_GO_FASTER.equals(goalType)) {
				if (pace == null) {
					// For this type, pace must be set with withPace before build; other types do
					// not read it.
					throw new RuntimeException("'Pace' predicate MUST be defined in filters for a Goal of RUNNING_GOAL_GO_FASTER type.");
				}
				// Pace is sent as its decimal string, e.g. 300 gives value "300".
				this.withGoalFilters(new GoalFilter(GoalFilter.PACE_PREDICATE, String.valueOf(pace)));
			}
				
			// Each build adds to this builder's set, so building twice from one builder adds
			// filters to the set the first GoalInfo already holds.
			return new GoalInfo(this);
		}
		
		private void populateFilters() {
			// goalFilters is set at declaration and never reassigned, so this returns whenever
			// goalType is null. That also keeps the switch below from receiving null.
			if (goalType == null && goalFilters != null) {
				return;
			}

			// Goal types not listed here get no default filter.
			switch (goalType) {
			case RUNNING_GOAL_GO_FURTHER: {
				this.withGoalFilters(new GoalFilter(GoalFilter.DEFAULT_PREDICATE, GoalFilter.VALUE_RUN));
				break;
			}

			case RUNNING_GOAL_BURN_CALORIES: {
				this.withGoalFilters(new GoalFilter(GoalFilter.DEFAULT_PREDICATE, GoalFilter.VALUE_RUN));
				break;
			}

			case RUNNING_GOAL_GO_FASTER: {
				this.withGoalFilters(new GoalFilter(GoalFilter.DEFAULT_PREDICATE, GoalFilter.VALUE_RUN));
				break;
			}

			case RUNNING_GOAL_GO_MORE_OFTEN: {
				this.withGoalFilters(new GoalFilter(GoalFilter.DEFAULT_PREDICATE, GoalFilter.VALUE_RUN));
				break;
			}				
			}
		}
	}
	
}
