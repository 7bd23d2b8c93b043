/*
 * Collects the game's tuning numbers as compile-time constants in one companion object, grouped by
 * the comments into virus spread, lockdown, hygiene, research, morale, random events and
 * difficulty. Because each is a const val, Kotlin inlines its value into every place that reads
 * it, so a changed number takes effect only after the dependent code is recompiled. The values mix
 * Int, Long and Double, and the declared type decides what arithmetic a caller can do without
 * converting, so keep a constant's type when retuning it.
 */
package de.jaldetro.games.pandemic.model

class GameMagic {
    companion object {
        // virus spread per city
        const val IN_QUARANTINE_CONTACT_MODIFIER = 0.05 // everyone stays quarantined and will not contact other people
        const val IN_BED_CONTACT_MODIFIER = 0.3 // sick people stay in bed to get better and not contact other people

        // city connection lockdown
        const val CITY_CONNECTION_LOCKDOWN_TRAVELLERS_BASE_POWER = 5.0

        // detection during incubation time
        const val DETECT_IN_INCUBATION_TIME_THRESHOLD = 0.7

        // lockdown
        const val LOCKDOWN_CONTACTS_PER_PERSON_MODIFIER = 0.3
        const val LOCKDOWN_MINIMUM_INFECTED_THRESHOLD = 100
        const val LOCKDOWN_VISITOR_BOOST_BASE_VALUE = 0.5
        const val LOCKDOWN_VISITOR_BOOST_MULTIPLIER = 2
        const val LOCKDOWN_VISITOR_MODIFIER = 0.8
        /**
         * The up and down factors are not exact inverses: 1.005 × 0.995 = 0.999975.
         */
        const val CITY_HYGIENE_LEVEL_DAILY_MODIFIER_UP = 1.005
        const val CITY_HYGIENE_LEVEL_DAILY_MODIFIER_DOWN = 0.995
        /**
         * From STABLE_CITY_HYGIENE_LEVEL 0.8 up to this cap is four steps of
         * CITY_HYGIENE_IMPROVEMENT_STEP 0.05.
         */
        const val MAX_CITY_HYGIENE_LEVEL = 1.0
        const val CITY_HYGIENE_IMPROVEMENT_STEP = 0.05
        const val STABLE_CITY_HYGIENE_LEVEL = 0.8

        // quarantine
        const val QUARANTINE_COST_PER_PERSON_PER_DAY = 2

        // treatment creation
        const val TREATMENT_COST_PER_DAY_PER_SCIENTIST = 25L
        const val TREATMENT_BOOST_PER_SCIENTIST_PER_10K_INFECTED = 0.02
        const val TREATMENT_RESEARCH_POSSIBLE_THRESHOLD = 0.40

        // vaccine creation
        const val VACCINE_RESEARCH_POSSIBLE_THRESHOLD = 0.60

        // scientist research magic numbers
        const val RESEARCH_COST_PER_DAY_PER_SCIENTIST_FOR_VACCINE = 100L
        /**
         * These costs are Long, so they multiply a Long scientist count without conversion;
         * GeneralResearch scales the mask cost by its level price modifier before rounding.
         */
        const val RESEARCH_COST_PER_DAY_PER_SCIENTIST_FOR_TREATMENT = 30L
        const val RESEARCH_COST_PER_DAY_PER_SCIENTIST_FOR_KNOWLEDGE = 50L
        const val RESEARCH_COST_PER_DAY_PER_SCIENTIST_FOR_MASK = 50L
        /**
         * Written as a percent divided by 100, so 0.5 / 100.0 is 0.005 of progress per day.
         */
        const val RESEARCH_PROGRESS_PER_DAY_FOR_FIRST_SCIENTIST_FOR_VACCINE = 0.5 / 100.0
        const val RESEARCH_PROGRESS_PER_DAY_FOR_FIRST_SCIENTIST_FOR_TREATMENT = 1.0 / 100.0
        const val RESEARCH_PROGRESS_PER_DAY_FOR_FIRST_SCIENTIST_FOR_KNOWLEDGE = 1.0 / 100.0
        /**
         * In GeneralResearch one mask level spans 1.0 of progress, so at 0.02 a single scientist
         * with speed and rng factors of 1.0 needs 50 days per level.
         */
        const val RESEARCH_PROGRESS_PER_DAY_FOR_FIRST_SCIENTIST_FOR_MASK = 2.0 / 100.0
        /**
         * GeneralResearch passes this factor, together with the assigned scientist count minus
         * one, to calculateGeometricSum to scale progress for extra scientists.
         */
        const val SCIENTIST_RESEARCH_REDUCTION_FACTOR = 0.8
        const val RESEARCH_MAX_ASSIGNED_SCIENTISTS = 20
        const val SCIENTIST_HIRING_COST = 10000L

        // mask policy
        const val MASK_POLICY_MORAL_MODIFIER = 0.995

        // virus detail threshold
        const val VIRUS_DETAILS_KNOWN_THRESHOLD = 0.5

        const val MASK_PEOPLE_GROUP_FOR_CALCULATION = 10000L

        // morale and contact modifiers
        const val LOCKDOWN_MORALE_VISITOR_THRESHOLD = 0.3
        /**
         * Harsher lockdown levels take lower factors, from 0.995 down to 0.98, and NONE is 1.0,
         * the neutral factor for multiplication.
         */
        const val LOCKDOWN_MORALE_MODIFIER_PREPARE = 0.995
        const val LOCKDOWN_MORALE_MODIFIER_REDUCE = 0.99
        const val LOCKDOWN_MORALE_MODIFIER_RESTRICT = 0.985
        const val LOCKDOWN_MORALE_MODIFIER_LOCKDOWN = 0.98
        const val LOCKDOWN_MORALE_MODIFIER_NONE = 1.0
        /**
         * Worked example: 1,000,000 × 0.00003 = 30.
         */
        const val LOCKDOWN_COST_PER_DAY_PER_PERSON = 0.00003
        const val CITY_CONNECTION_LOCKDOWN_LEVEL_LOCKDOWN_MORALE_MODIFIER = 0.993
        const val CITY_CONNECTION_LOCKDOWN_LEVEL_RESTRICT_MORALE_MODIFIER = 0.995
        const val CITY_CONNECTION_LOCKDOWN_LEVEL_REDUCE_MORALE_MODIFIER = 0.998
        const val CITY_CONNECTION_LOCKDOWN_LEVEL_NONE_MORALE_MODIFIER = 1.0
        const val HIGH_INFECTION_RATE_THRESHOLD = 0.05 // if more than percent of the city is infected, people lose morale
        const val HIGH_INFECTION_RATE_MORALE_MODIFIER = 0.99 // the modifier for losing morale if the infection rate is bad
        const val MIN_MORALE_BOOST = 0.005
        const val MORALE_RECOVERY_MODIFIER = 1.011
        const val RIOT_MORALE_THRESHOLD = 0.1 //morale that needs to go below to have an riot

        // random event helpers
        const val RANDOM_RIOT_BREAKOUT_THRESHOLD = 0.8
        const val RANDOM_LABORATORY_EXPLOSION_THRESHOLD = 0.985
        const val RANDOM_LABORATORY_EXPLOSION_SCIENTISTS_DEATH_THRESHOLD = 0.95
        const val RANDOM_LABORATORY_EXPLOSION_SCIENTISTS_RESEARCH_DECREASE = 0.075
        const val RANDOM_LABORATORY_EXPLOSION_SCIENTISTS_DEATH_MAX_THRESHOLD = 0.99

        // thresholds for further random events
        const val RANDOM_GOOD_WEATHER_THRESHOLD = 0.985
        const val GOOD_WEATHER_MIN_INFECTED_THRESHOLD = 10000
        const val RANDOM_GOOD_WEATHER_RNG_PERCENT = 5
        const val RANDOM_MASK_SABOTAGE_THRESHOLD = 0.985
        const val RANDOM_NATURAL_DISASTER_THRESHOLD = 0.985
        const val RANDOM_NATURAL_DISASTER_RNG_PERCENT = 5
        const val RANDOM_MONEY_RNG_PERCENT = 50
        /**
         * An Int, while the laboratory research decrease above is the Double 0.075; keep each type
         * when retuning.
         */
        const val RANDOM_MASK_SABOTAGE_RESEARCH_DECREASE = 65
        const val RANDOM_GENIUS_RESEARCH_THRESHOLD = 0.985
        /**
         * GeneralResearch passes this percent to rng when scaling each day's mask progress.
         */
        const val RANDOM_GENIUS_RESEARCH_RNG_PERCENT = 25
        const val RANDOM_MONEY_THRESHOLD = 0.985

        // difficulty factors
        const val DIFFICULTY_EASY_INITIALLY_INFECTED_FACTOR = 1.0
        const val DIFFICULTY_NORMAL_INITIALLY_INFECTED_FACTOR = 1.0
        const val DIFFICULTY_HARD_INITIALLY_INFECTED_FACTOR = 2.0
        const val DIFFICULTY_EASY_MONEY_FACTOR = 2.5
        const val DIFFICULTY_NORMAL_MONEY_FACTOR = 1.0
        const val DIFFICULTY_HARD_MONEY_FACTOR = 0.5
        /**
         * These come to 0.09, 0.05 and 0.01 for easy, normal and hard.
         */
        const val DIFFICULTY_EASY_GOOD_WEATHER_FACTOR = 9.0 / 100.0
        const val DIFFICULTY_NORMAL_GOOD_WEATHER_FACTOR = 5.0 / 100.0
        const val DIFFICULTY_HARD_GOOD_WEATHER_FACTOR = 1.0 / 100.0


        // base virus spread magic
        const val BASE_CONTACTS_PER_PERSON = 30
    }
}
