/*
 * Registers ListenerModule's twenty-one listener provisions with Dagger's object graph, each under
 * a string key. The outer adapter does three things: it reports the module's settings to
 * ModuleAdapter, creates the module when Dagger asks for one, and in getBindings hands one
 * ProvidesBinding per provision to the BindingsGroup. Each nested binding keeps the module
 * instance it was built with. When the graph resolves that binding's key, it calls the matching
 * provide method on that instance. Every binding is flagged singleton and library, mirroring
 * @Singleton and library = true on ListenerModule, so the keys, flags and method names here must
 * stay in step with that class.
 */
package com.ixnonia.android.rider.modules;

import com.ixnonia.android.rider.account.RiderAccountCreateView;
import com.ixnonia.android.rider.account.RiderAccountDisplayView;
import com.ixnonia.android.rider.account.RiderAccountLoginView;
import com.ixnonia.android.rider.account.RiderAccountModelListener;
import com.ixnonia.android.rider.clownfish.tripplanner.TripPlannerModelListener;
import com.ixnonia.android.rider.clownfish.tripplanner.TripPlannerViewListener;
import com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemViewListener;
import com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsModelListener;
import com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsViewListener;
import com.ixnonia.android.rider.clownfish.tripplanner.details.TripStepsViewListener;
import com.ixnonia.android.rider.location.LocationModelListener;
import com.ixnonia.android.rider.survey.SurveyCardLayout;
import com.ixnonia.android.rider.survey.SurveyModelListener;
import com.ixnonia.android.rider.survey.SurveyQuestionView;
import com.ixnonia.android.rider.survey.SurveyStateListener;
import com.ixnonia.android.rider.survey.preference.SurveyPreferenceModelListener;
import com.ixnonia.android.rider.survey.preference.SurveyPreferenceViewListener;
import com.ixnonia.android.rider.uber.UberArrivalPredictionRefresherListener;
import com.ixnonia.android.rider.uber.UberModelListener;
import com.ixnonia.android.rider.uber.UberRideStateRefresherListener;
import com.ixnonia.android.rider.uber.account.UberAccountViewListener;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

/**
 * Dagger 1 finds this adapter by the module's class name plus the $$ModuleAdapter suffix. Renaming
 * or moving either class without the other breaks that lookup.
 */
public final class ListenerModule$$ModuleAdapter extends ModuleAdapter<ListenerModule> {
    /**
     * Empty, so the module names no injects entry points and adds no roots for graph validation.
     */
    private static final String[] INJECTS = { };
    /**
     * No class receives static field injection through this module.
     */
    private static final Class<?>[] STATIC_INJECTIONS = { };
    /**
     * No further modules are loaded when this one is, so every binding it supplies comes from
     * getBindings below.
     */
    private static final Class<?>[] INCLUDES = { };

    public ListenerModule$$ModuleAdapter() {
        // The arguments in order are the module class, injects, static injections, and overrides =
        // false, so these bindings do not replace others with the same key. Then come includes,
        // complete = false, so the module may rely on bindings it does not supply, and library =
        // true, so unused bindings are not reported.
        super(ListenerModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
    }

    /**
     * Builds the module with its no-argument constructor. Dagger uses this when it needs an
     * instance it was not handed, for example when the module is reached through another module's
     * includes list, so ListenerModule must keep an accessible no-argument constructor.
     */
    @Override
    public ListenerModule newModule() {
        return new ListenerModule();
    }

    /**
     * Adds one binding per provide method, keyed by the provided type's binary name. Nested
     * interfaces use '$', as Class.getName gives it, so a dotted key for them would never match.
     * All bindings share the module passed in here. BindingsGroup rejects a second binding under a
     * key already present, so each key may appear only once.
     */
    @Override
    public void getBindings(BindingsGroup map, ListenerModule module) {
        map.contributeProvidesBinding("com.ixnonia.android.rider.clownfish.tripplanner.TripPlannerModelListener", new ProvideTripPlannerModelListenerProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixnonia.android.rider.clownfish.tripplanner.TripPlannerViewListener", new ProvideTripPlannerViewListenerProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemViewListener", new ProvideTripLegItemViewListenerProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsViewListener", new ProvideTripPlannerDetailsViewListenerProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsModelListener", new ProvideTripPlannerDetailsModelListenerProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixnonia.android.rider.uber.UberRideStateRefresherListener", new ProvideUberRideStateRefresherListenerProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixnonia.android.rider.uber.UberModelListener", new ProvideUberModelListenerProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixnonia.android.rider.survey.SurveyModelListener", new ProvideSurveyModelListenerProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixnonia.android.rider.survey.SurveyStateListener", new ProvideSurveyStateListenerProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixnonia.android.rider.survey.SurveyCardLayout$SurveyCardLayoutListener", new ProvideSurveyCardLayoutListenerProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixnonia.android.rider.survey.SurveyQuestionView$SurveyViewListener", new ProvideSurveyViewListenerProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixnonia.android.rider.survey.preference.SurveyPreferenceModelListener", new ProvideSurveyPreferenceModelListenerProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixnonia.android.rider.survey.preference.SurveyPreferenceViewListener", new ProvideSurveyPreferenceViewListenerProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixnonia.android.rider.uber.UberArrivalPredictionRefresherListener", new ProvideUberArrivalPredictionRefresherListenerProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixnonia.android.rider.uber.account.UberAccountViewListener", new ProvideUberAccountViewListenerProvidesAdapter(module));
        // The key is the return type TripStepsViewListener, while the adapter and method are named
        // after TripLegItemStepViewListener. Only the key decides which injection sites receive
        // this object.
        map.contributeProvidesBinding("com.ixnonia.android.rider.clownfish.tripplanner.details.TripStepsViewListener", new ProvideTripLegItemStepViewListenerProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixnonia.android.rider.account.RiderAccountModelListener", new ProvideRiderAccountModelListenerProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixnonia.android.rider.account.RiderAccountLoginView$RiderAccountLoginViewListener", new ProvideRiderAccountLoginViewListenerProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixnonia.android.rider.account.RiderAccountCreateView$RiderAccountCreateViewListener", new ProvideRiderAccountCreateViewListenerProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixnonia.android.rider.account.RiderAccountDisplayView$RiderAccountDisplayViewListener", new ProvideRiderAccountDisplayViewListenerProvidesAdapter(module));
        map.contributeProvidesBinding("com.ixnonia.android.rider.location.LocationModelListener", new ProvideLocationModelListenerProvidesAdapter(module));
    }

    /**
     * Binding for LocationModelListener. Like its twenty siblings, it stores the module and
     * forwards get to exactly one provide method.
     */
    public static final class ProvideLocationModelListenerProvidesAdapter extends ProvidesBinding<LocationModelListener> {
        /**
         * Set from the instance given to getBindings and shared with every binding from that call,
         * so all provide methods run on one ListenerModule.
         */
        private final ListenerModule module;

        public ProvideLocationModelListenerProvidesAdapter(ListenerModule module) {
            // The arguments are the key, then singleton = true, so the graph caches the first
            // result and calls get at most once. The module class name and method name follow, and
            // they identify where the binding came from in its description.
            super("com.ixnonia.android.rider.location.LocationModelListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideLocationModelListener");
            this.module = module;
            // Marks the binding as library so Dagger does not flag it when no injection site uses
            // the key, matching library = true on the module.
            setLibrary(true);
        }

        /**
         * Called when the graph resolves the key. It returns whatever provideLocationModelListener
         * returns, with no null check or caching of its own.
         */
        @Override
        public LocationModelListener get() {
            return module.provideLocationModelListener();
        }
    }

    /**
     * Binds the listener nested in RiderAccountDisplayView, so its key uses the '$' form
     * RiderAccountDisplayView$RiderAccountDisplayViewListener.
     */
    public static final class ProvideRiderAccountDisplayViewListenerProvidesAdapter extends ProvidesBinding<RiderAccountDisplayView.RiderAccountDisplayViewListener> {
        private final ListenerModule module;

        public ProvideRiderAccountDisplayViewListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.account.RiderAccountDisplayView$RiderAccountDisplayViewListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideRiderAccountDisplayViewListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public RiderAccountDisplayView.RiderAccountDisplayViewListener get() {
            return module.provideRiderAccountDisplayViewListener();
        }
    }

    /**
     * Binds RiderAccountCreateView's nested listener. Each get calls
     * provideRiderAccountCreateViewListener on the stored module, and the singleton flag limits
     * that to one call per graph.
     */
    public static final class ProvideRiderAccountCreateViewListenerProvidesAdapter extends ProvidesBinding<RiderAccountCreateView.RiderAccountCreateViewListener> {
        private final ListenerModule module;

        public ProvideRiderAccountCreateViewListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.account.RiderAccountCreateView$RiderAccountCreateViewListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideRiderAccountCreateViewListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public RiderAccountCreateView.RiderAccountCreateViewListener get() {
            return module.provideRiderAccountCreateViewListener();
        }
    }

    /**
     * Binds RiderAccountLoginView's nested listener. Dagger matches requests by key alone, so the
     * key string and the type parameter must name the same interface.
     */
    public static final class ProvideRiderAccountLoginViewListenerProvidesAdapter extends ProvidesBinding<RiderAccountLoginView.RiderAccountLoginViewListener> {
        private final ListenerModule module;

        public ProvideRiderAccountLoginViewListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.account.RiderAccountLoginView$RiderAccountLoginViewListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideRiderAccountLoginViewListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public RiderAccountLoginView.RiderAccountLoginViewListener get() {
            return module.provideRiderAccountLoginViewListener();
        }
    }

    /**
     * Binds RiderAccountModelListener, a top-level interface, so its key is the plain dotted class
     * name.
     */
    public static final class ProvideRiderAccountModelListenerProvidesAdapter extends ProvidesBinding<RiderAccountModelListener> {
        private final ListenerModule module;

        public ProvideRiderAccountModelListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.account.RiderAccountModelListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideRiderAccountModelListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public RiderAccountModelListener get() {
            return module.provideRiderAccountModelListener();
        }
    }

    /**
     * Binding for TripStepsViewListener. Its class and method names follow
     * provideTripLegItemStepViewListener, while the key follows the returned type.
     */
    public static final class ProvideTripLegItemStepViewListenerProvidesAdapter extends ProvidesBinding<TripStepsViewListener> {
        private final ListenerModule module;

        public ProvideTripLegItemStepViewListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.clownfish.tripplanner.details.TripStepsViewListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideTripLegItemStepViewListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public TripStepsViewListener get() {
            return module.provideTripLegItemStepViewListener();
        }
    }

    /**
     * Binds UberAccountViewListener from the uber.account package. Only the key, type and method
     * name differ from the other bindings.
     */
    public static final class ProvideUberAccountViewListenerProvidesAdapter extends ProvidesBinding<UberAccountViewListener> {
        private final ListenerModule module;

        public ProvideUberAccountViewListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.uber.account.UberAccountViewListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideUberAccountViewListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public UberAccountViewListener get() {
            return module.provideUberAccountViewListener();
        }
    }

    /**
     * Binds UberArrivalPredictionRefresherListener. The same module instance serves this and every
     * other binding, so any state ListenerModule held would be shared across them.
     */
    public static final class ProvideUberArrivalPredictionRefresherListenerProvidesAdapter extends ProvidesBinding<UberArrivalPredictionRefresherListener> {
        private final ListenerModule module;

        public ProvideUberArrivalPredictionRefresherListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.uber.UberArrivalPredictionRefresherListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideUberArrivalPredictionRefresherListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public UberArrivalPredictionRefresherListener get() {
            return module.provideUberArrivalPredictionRefresherListener();
        }
    }

    /**
     * Binds SurveyPreferenceViewListener. The constructor stores the module before setLibrary, and
     * get only reads that final field, so the binding is usable as soon as it is built.
     */
    public static final class ProvideSurveyPreferenceViewListenerProvidesAdapter extends ProvidesBinding<SurveyPreferenceViewListener> {
        private final ListenerModule module;

        public ProvideSurveyPreferenceViewListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.survey.preference.SurveyPreferenceViewListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideSurveyPreferenceViewListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public SurveyPreferenceViewListener get() {
            return module.provideSurveyPreferenceViewListener();
        }
    }

    /**
     * Binds SurveyPreferenceModelListener. Caching comes from the graph's singleton handling, so
     * calling get on this object directly runs the provide method again each time.
     */
    public static final class ProvideSurveyPreferenceModelListenerProvidesAdapter extends ProvidesBinding<SurveyPreferenceModelListener> {
        private final ListenerModule module;

        public ProvideSurveyPreferenceModelListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.survey.preference.SurveyPreferenceModelListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideSurveyPreferenceModelListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public SurveyPreferenceModelListener get() {
            return module.provideSurveyPreferenceModelListener();
        }
    }

    /**
     * Binds SurveyQuestionView's nested SurveyViewListener under its '$' key. The method name
     * drops the SurveyQuestionView prefix, so the key, not the method, ties it to the type.
     */
    public static final class ProvideSurveyViewListenerProvidesAdapter extends ProvidesBinding<SurveyQuestionView.SurveyViewListener> {
        private final ListenerModule module;

        public ProvideSurveyViewListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.survey.SurveyQuestionView$SurveyViewListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideSurveyViewListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public SurveyQuestionView.SurveyViewListener get() {
            return module.provideSurveyViewListener();
        }
    }

    /**
     * Binds SurveyCardLayout's nested listener. The key, the type parameter and
     * provideSurveyCardLayoutListener all refer to the same nested interface.
     */
    public static final class ProvideSurveyCardLayoutListenerProvidesAdapter extends ProvidesBinding<SurveyCardLayout.SurveyCardLayoutListener> {
        private final ListenerModule module;

        public ProvideSurveyCardLayoutListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.survey.SurveyCardLayout$SurveyCardLayoutListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideSurveyCardLayoutListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public SurveyCardLayout.SurveyCardLayoutListener get() {
            return module.provideSurveyCardLayoutListener();
        }
    }

    /**
     * Binds SurveyStateListener, a top-level interface in the survey package, with the same
     * singleton and library flags as every other binding here.
     */
    public static final class ProvideSurveyStateListenerProvidesAdapter extends ProvidesBinding<SurveyStateListener> {
        private final ListenerModule module;

        public ProvideSurveyStateListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.survey.SurveyStateListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideSurveyStateListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public SurveyStateListener get() {
            return module.provideSurveyStateListener();
        }
    }

    /**
     * Binds SurveyModelListener. Its get returns the module's object unchanged, so whatever
     * provideSurveyModelListener yields is what injection sites receive.
     */
    public static final class ProvideSurveyModelListenerProvidesAdapter extends ProvidesBinding<SurveyModelListener> {
        private final ListenerModule module;

        public ProvideSurveyModelListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.survey.SurveyModelListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideSurveyModelListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public SurveyModelListener get() {
            return module.provideSurveyModelListener();
        }
    }

    /**
     * Binds UberModelListener. Its method name and key follow the same provide-plus-type pattern
     * as most bindings in this adapter.
     */
    public static final class ProvideUberModelListenerProvidesAdapter extends ProvidesBinding<UberModelListener> {
        private final ListenerModule module;

        public ProvideUberModelListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.uber.UberModelListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideUberModelListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public UberModelListener get() {
            return module.provideUberModelListener();
        }
    }

    /**
     * Binds UberRideStateRefresherListener under its full package key from the uber package.
     */
    public static final class ProvideUberRideStateRefresherListenerProvidesAdapter extends ProvidesBinding<UberRideStateRefresherListener> {
        private final ListenerModule module;

        public ProvideUberRideStateRefresherListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.uber.UberRideStateRefresherListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideUberRideStateRefresherListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public UberRideStateRefresherListener get() {
            return module.provideUberRideStateRefresherListener();
        }
    }

    /**
     * Binds TripPlannerDetailsModelListener from the tripplanner.details package. Its key differs
     * from TripPlannerModelListener's only by that package, and both are registered.
     */
    public static final class ProvideTripPlannerDetailsModelListenerProvidesAdapter extends ProvidesBinding<TripPlannerDetailsModelListener> {
        private final ListenerModule module;

        public ProvideTripPlannerDetailsModelListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsModelListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideTripPlannerDetailsModelListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public TripPlannerDetailsModelListener get() {
            return module.provideTripPlannerDetailsModelListener();
        }
    }

    /**
     * Binds TripPlannerDetailsViewListener. It forwards to provideTripPlannerDetailsViewListener
     * and adds no logic of its own.
     */
    public static final class ProvideTripPlannerDetailsViewListenerProvidesAdapter extends ProvidesBinding<TripPlannerDetailsViewListener> {
        private final ListenerModule module;

        public ProvideTripPlannerDetailsViewListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsViewListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideTripPlannerDetailsViewListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public TripPlannerDetailsViewListener get() {
            return module.provideTripPlannerDetailsViewListener();
        }
    }

    /**
     * Binds TripLegItemViewListener. Its key is distinct from TripStepsViewListener's, so the two
     * bindings coexist in the same group.
     */
    public static final class ProvideTripLegItemViewListenerProvidesAdapter extends ProvidesBinding<TripLegItemViewListener> {
        private final ListenerModule module;

        public ProvideTripLegItemViewListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemViewListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideTripLegItemViewListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public TripLegItemViewListener get() {
            return module.provideTripLegItemViewListener();
        }
    }

    /**
     * Binds TripPlannerViewListener from the tripplanner package, delegating to
     * provideTripPlannerViewListener on the stored module.
     */
    public static final class ProvideTripPlannerViewListenerProvidesAdapter extends ProvidesBinding<TripPlannerViewListener> {
        private final ListenerModule module;

        public ProvideTripPlannerViewListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.clownfish.tripplanner.TripPlannerViewListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideTripPlannerViewListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public TripPlannerViewListener get() {
            return module.provideTripPlannerViewListener();
        }
    }

    /**
     * Binds TripPlannerModelListener. It is contributed first in getBindings though declared last
     * here, and the order of these class declarations has no effect on the graph.
     */
    public static final class ProvideTripPlannerModelListenerProvidesAdapter extends ProvidesBinding<TripPlannerModelListener> {
        private final ListenerModule module;

        public ProvideTripPlannerModelListenerProvidesAdapter(ListenerModule module) {
            super("com.ixnonia.android.rider.clownfish.tripplanner.TripPlannerModelListener", true, "com.ixnonia.android.rider.modules.ListenerModule", "provideTripPlannerModelListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public TripPlannerModelListener get() {
            return module.provideTripPlannerModelListener();
        }
    }
}
