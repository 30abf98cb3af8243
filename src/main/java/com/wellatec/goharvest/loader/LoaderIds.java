package com.wellatec.goharvest.loader;

/**
 * Class contains the constant integer values used for identifying the loaders for different UI elements that we display data for through data loaders.
 */
public class LoaderIds
{
    /* Class members */
    public static final int INSIDE_CONFIGURATION = 100;
    /**
     * Each id must stay unique among loaders sharing one LoaderManager; a repeated id would reuse
     * the other loader and its result type.
     */
    public static final int MAIN_NAVIGATION_ITEMS = 200;
    public static final int SEED_LOSS = 300;
    public static final int SEPARATOR_STEPS = 400;
    public static final int SHOE_STEPS = 500;
    public static final int TAILING_STEPS = 600;
    public static final int TANK_STEPS = 700;
    public static final int CONTEXT_NOTES = 800;
    public static final int OUTSIDE_CONFIGURATION = 900;
    public static final int PERFORMANCE_CHECK = 1000;
    public static final int PERFORMANCE_STEP = 1100;
}
