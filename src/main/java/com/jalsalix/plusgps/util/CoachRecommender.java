package com.jalsalix.plusgps.util;

import com.jalsalix.plusgps.coach.CoachDifficulty;
import com.jalsalix.plusgps.coach.CoachDistance;

/**
 * CoachRecommender
 * This class is going to give a recommendation to what CoachDifficulty the
 * user should participate in, based on how often and how far the user runs
 * per week and on previously done coach programs.
 *
 */
public class CoachRecommender {

    /**
     * This is an inner, non-static class, so it is created through an enclosing instance, as in
     * getInstance().new DistanceDifficultyHolder(...). Either field may be null.
     */
    public class DistanceDifficultyHolder {
        
        /**
         * The distance in which recommendation is for 
         */
        private CoachDistance mCoachDistance = null;
        
        /**
         * The difficulty to check against
         */
        private CoachDifficulty mCoachDifficulty = null;
        
        public DistanceDifficultyHolder (CoachDistance coachDistance, CoachDifficulty difficulty) {
            setCoachDifficulty(difficulty);
            setCoachDistance(coachDistance);  
        }
        
        /*
         * Getters and Setters
         */
        public CoachDistance getCoachDistance() {
            return mCoachDistance;
        }
        public void setCoachDistance(CoachDistance mCoachDistance) {
            this.mCoachDistance = mCoachDistance;
        }
        public CoachDifficulty getCoachDifficulty() {
            return mCoachDifficulty;
        }
        public void setCoachDifficulty(CoachDifficulty mCoachDifficulty) {
            this.mCoachDifficulty = mCoachDifficulty;
        }

        
    }
    

    
    private CoachRecommender()
    {
        
    }
    
    /**
     * The class has no fields, so one shared instance serves all callers.
     */
    public static CoachRecommender getInstance()
    {
        return SINGLETON.INSTANCE;
    }
    /**
     * method determines the fit and form difficulty for a given user
     * so as to make a recommendation on what difficulty coach to end the
     * user up doing. 
     * 
     * @param coachDistance int the distance we are recommending for
     * @param weeklyRuns int the number of times the user runs per week
     * @param weeklyDistance float the distance in miles per week the user runs
     * @param difficultyHolders a collection of distances and difficulties information
     * so we know if the user has already done a coach program and if so at which distance
     * and difficulty. 
     * 
     * @return the CoachDifficulty this method recommends.
     */
    public CoachDifficulty getRecommendation (CoachDistance coachDistance, 
                                              int weeklyRuns, 
                                              float weeklyDistance, 
                                              DistanceDifficultyHolder[] difficultyHolders)
    {
        CoachDifficulty coachRec = null;
        
        // The past program is chosen by rules that differ per distance. It is null when no array
        // is given or nothing fits, and then only weekly runs and distance decide. A null
        // coachDistance throws in the switch.
        DistanceDifficultyHolder desiredHolder = getDesiredHolder(coachDistance, difficultyHolders);
        
        CoachDifficulty userDifficulty = null;
        CoachDistance formCoachDistance = null;
        
        if(desiredHolder != null) {
            userDifficulty = desiredHolder.getCoachDifficulty();
            formCoachDistance = desiredHolder.getCoachDistance();
        }
        
        // A null result means even the lowest tier's run count was not reached.
        switch (coachDistance)
        {
            case COACH_DISTANCE_5K:
                coachRec = fiveKilometers(weeklyRuns, weeklyDistance, userDifficulty);
                break;
            case COACH_DISTANCE_10K:
                coachRec = tenKilometers(weeklyRuns, weeklyDistance, userDifficulty);
                break;
            case COACH_DISTANCE_HALF_MARATHON:
                // Only the longer distances also weigh which distance the past program was.
                coachRec = halfMarathon(weeklyRuns, weeklyDistance, userDifficulty, formCoachDistance);
                break;
            case COACH_DISTANCE_MARATHON:
                coachRec = marathon(weeklyRuns, weeklyDistance, userDifficulty, formCoachDistance);
                break;
        }
        
        return coachRec;
        
    }
    
    /**
     * Method determines what the most useful piece of data is for recommendation
     * the idea here is that the following conditional statements need to take the
     * desired holder and use both the distance and difficulty to make recommendation
     * 
     * @param coachDistance
     * @param difficultyHolders
     * @return The holder with the most usable data for computing fit and form of that difficulty and 
     * distance against
     */
    private DistanceDifficultyHolder getDesiredHolder(CoachDistance coachDistance, DistanceDifficultyHolder[] difficultyHolders)
    {
        DistanceDifficultyHolder desiredHolder = null;
        switch (coachDistance)
        {
            case COACH_DISTANCE_5K:
                desiredHolder = fiveKilometerHolder(difficultyHolders);
                break;
            case COACH_DISTANCE_10K:
                desiredHolder = tenKilometerHolder(difficultyHolders);
                break;
            case COACH_DISTANCE_HALF_MARATHON:
                desiredHolder = halfMarathonHolder(difficultyHolders);
                break;
            case COACH_DISTANCE_MARATHON:
                desiredHolder = marathonHolder(difficultyHolders);
                break;
        }
        return desiredHolder;
    }
    
    
    /**
     * This method will attempt to always return an ADVANCED or INTERMEDIATE marathon holder
     * but will fall back on another half marathon or marathon holder with a difficulty.
     *
     * @param difficultyHolders
     * @return a desiredHolder to use for this computation
     */
    protected DistanceDifficultyHolder marathonHolder(DistanceDifficultyHolder[] difficultyHolders)
    {
        // Scans from the last index down. It stops at the first marathon rated ADVANCED or
        // INTERMEDIATE. Otherwise every half marathon or marathon with a difficulty overwrites the
        // last, so the one at the lowest index remains. An ADVANCED half marathon does not stop
        // the scan.
        DistanceDifficultyHolder desiredHolder= null;
        if (difficultyHolders != null)
        {
            // want the most recently completed one done as well.
            
            for (int i = difficultyHolders.length - 1; i >= 0; i--)
            {     
                DistanceDifficultyHolder holder = difficultyHolders[i];
                if (holder != null)
                {

                    if (holder.getCoachDistance() == CoachDistance.COACH_DISTANCE_MARATHON ||
                            holder.getCoachDistance() == CoachDistance.COACH_DISTANCE_HALF_MARATHON)
                    {
                        if (holder.getCoachDistance() == CoachDistance.COACH_DISTANCE_MARATHON &&
                                (holder.getCoachDifficulty() == CoachDifficulty.ADVANCED ||
                                holder.getCoachDifficulty()== CoachDifficulty.INTERMEDIATE))
                        {
                            // want the best marathon if possible
                            desiredHolder = holder;
                            break;
                        }
                        else if (holder.getCoachDifficulty() != null)
                        {
                            desiredHolder = holder;
                        }
                    }
                }
            }
        }
        return desiredHolder;
        
    }
    
    
    /**
     * This method will attempt to always return an ADVANCED or INTERMEDIATE holder
     * but will try and fall back on a BEGINNER holder if none exists.
     *
     * @param difficultyHolders
     * @return an ADVANCED, INTERMEDIATE, or BEGINNER desiredHolder to use for this computation
     */
    protected DistanceDifficultyHolder halfMarathonHolder(DistanceDifficultyHolder[] difficultyHolders)
    {
        // Stops at the highest-index half marathon or marathon rated ADVANCED or INTERMEDIATE.
        // Otherwise the BEGINNER entry at the lowest index remains. Other distances are ignored.
        DistanceDifficultyHolder desiredHolder= null;
        if (difficultyHolders != null)
        {
            // want the most recently completed one done as well.
            for (int i = difficultyHolders.length - 1; i >= 0; i--)
            {     
                DistanceDifficultyHolder holder = difficultyHolders[i];
                if (holder != null)
                {

                    if (holder.getCoachDistance() == CoachDistance.COACH_DISTANCE_MARATHON ||
                            holder.getCoachDistance() == CoachDistance.COACH_DISTANCE_HALF_MARATHON)
                    {
                        if (holder.getCoachDifficulty()== CoachDifficulty.ADVANCED||
                                holder.getCoachDifficulty()== CoachDifficulty.INTERMEDIATE)
                        {
                            // want the best hm if possible then break
                            desiredHolder = holder;
                            break;
                        }
                        else if (holder.getCoachDifficulty() == CoachDifficulty.BEGINNER)
                        {
                            desiredHolder = holder;
                        }
                    }
                }
            }
        }
        return desiredHolder;
        
    }

    /**
     * This method returns the most recent holder that has a difficulty.
     *
     * @param difficultyHolders
     * @return a desiredHolder to use for this computation
     */
    protected DistanceDifficultyHolder tenKilometerHolder(DistanceDifficultyHolder[] difficultyHolders)
    {
        // Distance is not checked here. The entry at the highest index with any non-null
        // difficulty is taken.
        DistanceDifficultyHolder desiredHolder = null;
        if (difficultyHolders != null)
        {
            // want the most recently completed one done as well.
            for (int i = difficultyHolders.length - 1; i >= 0; i--)
            {     
                DistanceDifficultyHolder holder = difficultyHolders[i];
                if (holder != null)
                {
                    if (holder.getCoachDifficulty() != null)
                    {
                        desiredHolder = holder;
                        break;
                    }
                }
            }
        }
        
        
        return desiredHolder;
        
    }

    /**
     * This method will attempt to always return an ADVANCED or INTERMEDIATE holder
     * but will try and fall back on a BEGINNER holder if none exists.
     *
     * @param difficultyHolders
     * @return a desiredHolder to use for this computation
     */
    protected DistanceDifficultyHolder fiveKilometerHolder(DistanceDifficultyHolder[] difficultyHolders)
    {
        // Distance is not checked, so any program qualifies. The ordering is the same as in
        // halfMarathonHolder.
        DistanceDifficultyHolder desiredHolder= null;
        if (difficultyHolders != null)
        {
            // want the most recently completed one done as well.
            for (int i = difficultyHolders.length - 1; i >= 0; i--)
            {     
                DistanceDifficultyHolder holder = difficultyHolders[i];
                if (holder != null)
                {
                    if (holder.getCoachDifficulty() == CoachDifficulty.ADVANCED ||
                            holder.getCoachDifficulty() == CoachDifficulty.INTERMEDIATE)
                    {
                        // we want the first advanced or intermediate we came across
                        desiredHolder = holder;
                        break;
                    }
                    else if (holder.getCoachDifficulty() == CoachDifficulty.BEGINNER)
                    {
                        desiredHolder = holder;
                    }
                }
            }
        }
        return desiredHolder;
        
    }
    
    /**
     * private method to calculate the results for a 5K run.
     * 
     * @param weeklyRuns - int how many times a week you run
     * @param weeklyDistance - float  how many miles a week you run
     * @param userDifficulty - CoachDifficulty of a previously done coach program, if any
     * @return
     */
    private CoachDifficulty fiveKilometers(int weeklyRuns, float weeklyDistance, CoachDifficulty userDifficulty)
    {
        // Tiers are checked from the top, so the first one satisfied wins. A past ADVANCED or
        // INTERMEDIATE program gives ADVANCED, and any other past difficulty at least
        // INTERMEDIATE. Example: 3 runs and 1.5 miles with no past program give BEGINNER, while 1
        // run and 1.5 miles give null.
        CoachDifficulty difficulty = null;
        if (weeklyRuns > 20 || weeklyDistance > 8.00f ||
                userDifficulty == CoachDifficulty.ADVANCED || userDifficulty == CoachDifficulty.INTERMEDIATE)
        {
            difficulty = CoachDifficulty.ADVANCED;
        }
        else if ((weeklyRuns >= 8 && weeklyRuns <= 20) || (weeklyDistance >=2.0f && weeklyDistance <= 8.0f) ||
                userDifficulty != null)
        {
            difficulty = CoachDifficulty.INTERMEDIATE;
        }
        else if (weeklyRuns >=2.0f)
            difficulty = CoachDifficulty.BEGINNER;
        return difficulty;
    }
    
    /**
     * private method to calculate the results for a 10K run.
     * 
     * @param weeklyRuns - int how many times a week you run
     * @param weeklyDistance - float  how many miles a week you run
     * @param userDifficulty - CoachDifficulty of a previously done coach program, if any
     * @return
     */
    private CoachDifficulty tenKilometers(int weeklyRuns, float weeklyDistance, CoachDifficulty userDifficulty)
    {
        // Unlike the 5K rules, a past program of any difficulty only earns INTERMEDIATE here.
        // Example: 10 runs and 6 miles give INTERMEDIATE, and 11 runs with 10.5 miles give
        // ADVANCED.
        CoachDifficulty difficulty = null;
        if (weeklyRuns > 20 || weeklyDistance > 10.00f)
        {
            difficulty = CoachDifficulty.ADVANCED;
        }
        else if ((weeklyRuns >= 12 && weeklyRuns <= 20) || (weeklyDistance >=5.0f && weeklyDistance <= 10.0f) ||
                userDifficulty != null)
        {
            difficulty = CoachDifficulty.INTERMEDIATE;
        }
        else if (weeklyRuns >=2 )
            difficulty = CoachDifficulty.BEGINNER;
        return difficulty;
    }
    
    /**
     * private method to calculate the results for a Half Marathon run.
     * 
     * @param weeklyRuns - int how many times a week you run
     * @param weeklyDistance - float  how many miles a week you run
     * @param userDifficulty - CoachDifficulty of a previously done coach program, if any
     * @return
     */
    private CoachDifficulty halfMarathon(int weeklyRuns, 
                                         float weeklyDistance, 
                                         CoachDifficulty userDifficulty,
                                         CoachDistance formDistance)
    {
        // A past program lifts the tier only if it was a half marathon or marathon. In the middle
        // test, && binds tighter than ||, so the past-program check is one whole alternative.
        // Example: 5 runs and 7 miles with no past program give BEGINNER, and 3 runs with 7 miles
        // give null.
        CoachDifficulty difficulty = null;
        if (weeklyRuns > 20 || weeklyDistance > 12.00f || 
                ((formDistance == CoachDistance.COACH_DISTANCE_HALF_MARATHON || 
                        formDistance == CoachDistance.COACH_DISTANCE_MARATHON) 
                        && (userDifficulty == CoachDifficulty.ADVANCED || userDifficulty == CoachDifficulty.INTERMEDIATE)))
        {
            difficulty = CoachDifficulty.ADVANCED;
        }
        else if ((weeklyRuns >= 17 && weeklyRuns <= 20) || (weeklyDistance >=8.0f && weeklyDistance <= 12.0f) ||
                (formDistance == CoachDistance.COACH_DISTANCE_HALF_MARATHON || 
                        formDistance == CoachDistance.COACH_DISTANCE_MARATHON) && userDifficulty != null)
        {
            difficulty = CoachDifficulty.INTERMEDIATE;
        }
        else if (weeklyRuns >=4)
            difficulty = CoachDifficulty.BEGINNER;
        
        return difficulty;
    }

    /**
     * private method to calculate the results for a Marathon run.
     * 
     * @param weeklyRuns - int how many times a week you run
     * @param weeklyDistance - float  how many miles a week you run
     * @param userDifficulty - CoachDifficulty of a previously done coach program, if any
     * @return
     */
    private CoachDifficulty marathon(int weeklyRuns, 
                                     float weeklyDistance, 
                                     CoachDifficulty userDifficulty,
                                     CoachDistance formDistance)
    {
        // Only a past marathon at ADVANCED or INTERMEDIATE gives ADVANCED. A past half marathon of
        // any difficulty gives INTERMEDIATE. The lowest tier needs more than 8 runs, so 9 runs and
        // 4 miles give BEGINNER, while 8 runs and 4 miles give null.
        CoachDifficulty difficulty = null;
        if (weeklyRuns > 20 || weeklyDistance > 14.00f || 
                (formDistance == CoachDistance.COACH_DISTANCE_MARATHON && 
                        (userDifficulty == CoachDifficulty.ADVANCED || userDifficulty == CoachDifficulty.INTERMEDIATE)))
        {
            difficulty = CoachDifficulty.ADVANCED;
        }
        else if ((weeklyRuns >= 17 && weeklyRuns <= 20) || (weeklyDistance >=5.0f && weeklyDistance <= 14.0f) ||
                (formDistance == CoachDistance.COACH_DISTANCE_MARATHON || 
                        formDistance == CoachDistance.COACH_DISTANCE_HALF_MARATHON) && userDifficulty != null)
        {
            difficulty = CoachDifficulty.INTERMEDIATE;
        }
        else if (weeklyRuns > 8)
            difficulty = CoachDifficulty.BEGINNER;
        
        return difficulty;
    }
    
    /**
     * The holder class is loaded on the first getInstance call.
     */
    private static final class SINGLETON
    {
        private static final CoachRecommender INSTANCE = new CoachRecommender();
    }
    
    
}
