package app.relic;

import app.account.AccountManager;

/**
 * Job tiers: AccountManager's job id lists give each job its type (0 first, 1 second, 2 third
 * job), as PlayerActor.getJobType reads them.
 */
public class JobTypes {
    public static boolean isSecondaryType(short job) {
        return AccountManager.jobType1Ids.contains((int) job);
    }

    public static boolean isTertiaryType(short job) {
        return AccountManager.jobType2Ids.contains((int) job);
    }

    /** The job id a character's job value stands for. */
    public static int toJob(short job) {
        return job;
    }
}
