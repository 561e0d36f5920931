// Not built. Library members of unnamed.AppHelper (AppHelper.kt), moved here from AppHelper.kt with
// their lines intact (Kotlin source; each block is headed by the AppHelper.kt lines it came from).
// R8 merged these library classes into AppHelper; none of their members is called by app code, and
// their types are internals of libraries that either are not served (Firebase Sessions, Play
// services measurement scripting, DataStore, emoji2) or are not public in the served version
// (androidx.fragment FragmentStore, appcompat SupportActionModeWrapper.CallbackWrapper, Material
// SnackbarManager, viewpager2 accessibility provider, coordinatorlayout DirectedAcyclicGraph,
// AppAuth's browser selector and custom-tabs manager), so they need more than small mends:
//   isRequestActive, pauseTimeout, restoreTimeout, scheduleTimeout, showNext, dismiss,
//     getFallbackInstance/fallbackInstance, constructor(kind) branch 12  (Material SnackbarManager)
//   makeActive, makeInactive, addFragment, findActiveFragment, findFragmentByWho,
//     getActiveStateManagers, getActiveFragments, getAddedFragments, constructor(kind) branch 8,
//     onCancel and its CancelListener supertype                         (androidx.fragment)
//   onActionItemClicked, onCreateActionMode, getActionModeWrapper, constructor(Context, Callback)
//                                                                       (appcompat action mode wrapper)
//   queueMessage, flushWithMessage, findLatestMessage, constructor(TaskContext), get() kind 7 and
//     the ValueFactory/ValueSource supertypes                           (Firebase Sessions, Firebase components)
//   getBundle, setBundle, constructor(PersistedStore, String)           (Play services measurement)
//   evaluateAll, evaluate, evaluateStatements, createChildScope, has, assign, declare, lookup,
//     constructor(AppHelper?, ScriptEvaluator), constructor(kind) branch 19 (Play services measurement scripts)
//   ensureInitialized, openDatabase, constructor(DatabaseOpener, List)  (coroutines/DataStore init)
//   constructor(ScopeHolder, StateListener, SuspendBlock)               (kotlinx.coroutines)
//   updatePageAccessibilityActions, constructor(ViewPager2)            (viewpager2)
//   visit, constructor(kind) branch 6                                   (coordinatorlayout DirectedAcyclicGraph)
//   constructor(kind) branch 14                                         (library collection holder)
//   constructor(Typeface, MetadataList)                                 (emoji2 metadata repository)
//   constructor(Int, Context)                                           (AppAuth browser selection + custom tabs)

// ---- AppHelper.kt line 66 (class header; its supertypes are the library interfaces of onCancel and get) ----
class AppHelper : CancelListener, ValueFactory, ValueSource {
// ---- AppHelper.kt lines 90-92 (field) ----
        @JvmField
        var fallbackInstance: AppHelper? = null

// ---- AppHelper.kt lines 108-116 (member) ----
        @JvmStatic
        fun getFallbackInstance(): AppHelper {
            if (fallbackInstance == null) {
                fallbackInstance =
                    AppHelper(12)
            }
            return fallbackInstance!!
        }

// ---- AppHelper.kt lines 204-236 (member) ----
        // Returns the most recent message with the given code
        @JvmStatic
        fun findLatestMessage(latestMessage: AppHelper?, list: ArrayList<Message>, num: Int): Message? {
            // Only messages whose what equals num count. The strict less-than keeps the earliest
            // listed message among equal `when` values, and no match gives null.
            val arrayList = ArrayList<Message>()
            for (obj in list) {
                if (obj.what == num) {
                    arrayList.add(obj)
                }
            }
            val it = arrayList.iterator()
            var message: Message? = null
            if (it.hasNext()) {
                message = it.next()
                if (it.hasNext()) {
                    var when_ = message.`when`
                    while (true) {
                        val message2 = it.next()
                        val when2 = message2.`when`
                        if (when_ < when2) {
                            message = message2
                            when_ = when2
                        }
                        if (!it.hasNext()) {
                            break
                        }
                    }
                }
            }
            return message
        }

// ---- AppHelper.kt lines 729-735 (member) ----
    fun isRequestActive(request: BarCallback?): Boolean {
        // The active record is matched by the callback it holds weakly. A cleared reference makes
        // no request active.
        val activeRecord = (this.queue as BarRecord?)
        return activeRecord != null && request != null && activeRecord.callback.get() == request
    }

// ---- AppHelper.kt lines 736-761 (member) ----
    fun makeActive(stateManager: androidx.fragment.app.a) {
        val fragment = stateManager.c
        val who = fragment.who
        val active = handler as HashMap<String, androidx.fragment.app.a?>
        // A fragment already active under the same who is a no-op, including the retain handling
        // below.
        if (active[who] != null) {
            return
        }
        active[fragment.who] = stateManager
        // A pending retain change is applied once and the flag is then cleared.
        if (fragment.retainChanged) {
            val retaining = fragment.retaining
            val retainedFragments = pending as RetainedFragments
            if (retaining) {
                retainedFragments.addRetainedFragment(fragment)
            } else {
                retainedFragments.removeRetainedFragment(fragment)
            }
            fragment.retainChanged = false
        }
        if (FragmentRegistry.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Added fragment to active set $fragment")
        }
    }

// ---- AppHelper.kt lines 762-776 (member) ----
    fun makeInactive(stateManager: androidx.fragment.app.a) {
        val fragment = stateManager.c
        if (fragment.retaining) {
            (pending as RetainedFragments).removeRetainedFragment(fragment)
        }
        // Deactivation stores null under the key instead of removing it. getActiveFragments
        // reports such keys as null entries and getActiveStateManagers skips them. The log line
        // appears only when a non-null entry was replaced.
        if ((handler as HashMap<String, androidx.fragment.app.a?>).put(fragment.who, null) != null
            && FragmentRegistry.isLoggingEnabled(2)
        ) {
            Log.v("FragmentManager", "Removed fragment from active set $fragment")
        }
    }

// ---- AppHelper.kt lines 777-783 (member) ----
    fun onActionItemClicked(mode: SupportActionMode, item: MenuItem): Boolean {
        return (owner as ActionMode.Callback).onActionItemClicked(
            getActionModeWrapper(mode),
            MenuItemWrapper(handler as Context, item as SupportMenuItem)
        )
    }

// ---- AppHelper.kt lines 784-796 (member) ----
    fun onCreateActionMode(mode: SupportActionMode, menu: Menu): Boolean {
        val callback = owner as ActionMode.Callback
        val wrapper = getActionModeWrapper(mode)
        val menus = pending as LookupMap<Any?, Any?>
        // The wrapped menu is cached per menu, so repeated creates reuse one wrapper.
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = MenuWrapper(handler as Context, menu as SupportMenu)
            menus.put(menu, wrappedMenu)
        }
        return callback.onCreateActionMode(wrapper, wrappedMenu)
    }

// ---- AppHelper.kt lines 797-812 (member) ----
    fun pauseTimeout(callback: BarCallback?) {
        // Bar state is changed only while holding the owner object, which constructor kind 12
        // creates as a plain lock.
        synchronized(owner!!) {
            if (isRequestActive(callback)) {
                val record = queue as BarRecord
                if (!record.paused) {
                    // The paused flag keeps a second pause from doing anything, and removing the
                    // record's messages cancels its pending timeout.
                    record.paused = true
                    (handler as Handler).removeCallbacksAndMessages(record)
                }
            }
        }
    }

// ---- AppHelper.kt lines 813-823 (member) ----
    fun queueMessage(message: Message) {
        val pendingMessages = queue as LinkedBlockingDeque<Message>
        // The deque holds at most 20 messages (constructor kind 10). offer returns false when it
        // is full, and the message is dropped rather than waited on.
        if (pendingMessages.offer(message)) {
            Log.d("SessionLifecycleClient", "Queued message " + message.what + ". Queue size " + pendingMessages.size)
            return
        }
        Log.d("SessionLifecycleClient", "Failed to enqueue message " + message.what + ". Dropping.")
    }

// ---- AppHelper.kt lines 824-837 (member) ----
    fun restoreTimeout(callback: BarCallback?) {
        synchronized(owner!!) {
            if (isRequestActive(callback)) {
                val record = queue as BarRecord
                if (record.paused) {
                    record.paused = false
                    // Resuming schedules the full duration again, not the time that was left when
                    // paused.
                    scheduleTimeout(record)
                }
            }
        }
    }

// ---- AppHelper.kt lines 838-858 (member) ----
    // Runs the open step once; the lock keeps concurrent callers from repeating it
    suspend fun ensureInitialized() {
        // Once the result is completed, callers return without taking the lock.
        if ((handler as DeferredResult).getState() !is IncompleteState) {
            return
        }
        val mutex = owner as AsyncLock
        mutex.lock()
        try {
            // The state is rechecked under the lock, so a caller that waited returns without
            // opening again. If opening throws, the result stays incomplete, the lock is released,
            // and the next call retries.
            if ((handler as DeferredResult).getState() is IncompleteState) {
                openDatabase()
                (handler as DeferredResult).complete(Unit)
            }
        } finally {
            mutex.unlock(null)
        }
    }

// ---- AppHelper.kt lines 859-875 (member) ----
    fun scheduleTimeout(record: BarRecord) {
        val mainHandler = this.handler as Handler
        var duration = record.duration
        // A duration of -2 never schedules a timeout. -1 means 1500 ms and any other value at or
        // below 0 means 2750 ms. Positive values are used as milliseconds unchanged.
        if (duration == -2) {
            return
        }
        if (duration <= 0) {
            duration = if (duration == -1) 1500 else 2750
        }
        // Earlier messages for this record are removed first, so at most one timeout per record is
        // pending.
        mainHandler.removeCallbacksAndMessages(record)
        mainHandler.sendMessageDelayed(Message.obtain(mainHandler, 0, record), duration.toLong())
    }

// ---- AppHelper.kt lines 876-885 (member) ----
    fun flushWithMessage(what: Int) {
        // Queued messages are drained in order and the new one is appended last, so it is
        // delivered after everything queued earlier.
        val messages = ArrayList<Message>()
        (queue as LinkedBlockingDeque<Message>).drainTo(messages)
        val message = Message.obtain(null, what, 0, 0)
        messages.add(message)
        KotlinUtils.launch(Scopes.create(owner as TaskContext), SuspendBlock(this, messages, null, 5))
    }

// ---- AppHelper.kt lines 886-902 (member) ----
    fun showNext() {
        val next = this.pending as BarRecord?
        if (next != null) {
            // The pending record becomes current. If its callback is already gone, current is
            // cleared and nothing is shown.
            queue = next
            this.pending = null
            val callback = next.callback.get() as BarCallback?
            if (callback != null) {
                val barHandler = TransientBar.handler
                barHandler.sendMessage(barHandler.obtainMessage(0, callback.bar))
                return
            }
            queue = null
        }
    }

// ---- AppHelper.kt lines 924-980 (member) ----
    fun updatePageAccessibilityActions() {
        val backwardCommand = handler as ActionCommand
        val forwardCommand = owner as PopupHelper
        val pager = pending as ViewPager2
        var previousAction = android.R.id.accessibilityActionPageLeft
        // All four page actions are removed first, so only the ones added below remain.
        ViewCompatUtils.removeAccessibilityAction(pager, android.R.id.accessibilityActionPageLeft)
        ViewCompatUtils.notifyAccessibilityStateChanged(pager, 0)
        ViewCompatUtils.removeAccessibilityAction(pager, android.R.id.accessibilityActionPageRight)
        ViewCompatUtils.notifyAccessibilityStateChanged(pager, 0)
        ViewCompatUtils.removeAccessibilityAction(pager, android.R.id.accessibilityActionPageUp)
        ViewCompatUtils.notifyAccessibilityStateChanged(pager, 0)
        ViewCompatUtils.removeAccessibilityAction(pager, android.R.id.accessibilityActionPageDown)
        ViewCompatUtils.notifyAccessibilityStateChanged(pager, 0)
        if (pager.adapter != null) {
            val itemCount = pager.adapter!!.a()
            // With an empty adapter or pager.C false, nothing is re-added and the pager keeps no
            // page actions.
            if (itemCount != 0 && pager.C) {
                if (pager.orientation == 0) {
                    // In RTL, left and right swap: next becomes page-left and previous becomes
                    // page-right.
                    val isRtl = pager.r.b.layoutDirection == 1
                    val nextAction = if (isRtl) android.R.id.accessibilityActionPageLeft
                    else android.R.id.accessibilityActionPageRight
                    if (isRtl) {
                        previousAction = android.R.id.accessibilityActionPageRight
                    }
                    // Forward is added only before the last item and backward only after the
                    // first, so a single item gets neither.
                    if (pager.o < itemCount - 1) {
                        ViewCompatUtils.replaceAccessibilityAction(pager, AccessibilityActionInfo(nextAction, null as String?), forwardCommand)
                    }
                    if (pager.o > 0) {
                        ViewCompatUtils.replaceAccessibilityAction(pager, AccessibilityActionInfo(previousAction, null as String?), backwardCommand)
                        return
                    }
                } else {
                    if (pager.o < itemCount - 1) {
                        ViewCompatUtils.replaceAccessibilityAction(
                            pager,
                            AccessibilityActionInfo(android.R.id.accessibilityActionPageDown, null as String?),
                            forwardCommand
                        )
                    }
                    if (pager.o > 0) {
                        ViewCompatUtils.replaceAccessibilityAction(
                            pager,
                            AccessibilityActionInfo(android.R.id.accessibilityActionPageUp, null as String?),
                            backwardCommand
                        )
                    }
                }
            }
        }
    }

// ---- AppHelper.kt lines 1002-1086 (member) ----
    fun getBundle(): Bundle {
        val store = pending as PersistedStore
        // Values are read from preferences once and cached in queue. Every call returns a copy of
        // the cache.
        if (queue == null) {
            val key = owner as String
            val preferences = store.getPreferences()
            val service = store.service as AnalyticsService
            // Each entry is stored as a JSON object {"n": name, "t": type, "v": value as a
            // string}.
            val string = preferences.getString(key, null)
            if (string != null) {
                try {
                    val bundle = Bundle()
                    val array = JSONArray(string)
                    for (i in 0 until array.length()) {
                        // Bad entries are dropped one at a time. A malformed array drops
                        // everything and the default bundle in handler is used.
                        try {
                            val jsonObject = array.getJSONObject(i)
                            val name = jsonObject.getString("n")
                            val type = jsonObject.getString("t")
                            when (type) {
                                "d" -> bundle.putDouble(name, jsonObject.getString("v").toDouble())
                                "l" -> bundle.putLong(name, jsonObject.getString("v").toLong())
                                "s" -> bundle.putString(name, jsonObject.getString("v"))
                                "ia" -> {
                                    FlagLoader.load()
                                    // Array types "ia" and "la" are read only while BUNDLE_ARRAYS
                                    // is enabled; otherwise they are skipped without a warning.
                                    if (service.config.isEnabled(null, FeatureFlags.BUNDLE_ARRAYS)) {
                                        val values = JSONArray(jsonObject.getString("v"))
                                        val length = values.length()
                                        val ints = IntArray(length)
                                        for (j in 0 until length) {
                                            // optInt gives 0 for elements that are not numbers.
                                            ints[j] = values.optInt(j)
                                        }
                                        bundle.putIntArray(name, ints)
                                    }
                                }
                                "la" -> {
                                    FlagLoader.load()
                                    if (service.config.isEnabled(null, FeatureFlags.BUNDLE_ARRAYS)) {
                                        val values = JSONArray(jsonObject.getString("v"))
                                        val length = values.length()
                                        val longs = LongArray(length)
                                        for (j in 0 until length) {
                                            longs[j] = values.optLong(j)
                                        }
                                        bundle.putLongArray(name, longs)
                                    }
                                }
                                else -> {
                                    val logger = service.logger
                                    AnalyticsService.checkInitialized(logger)
                                    logger.warning.logWith("Unrecognized persisted bundle type. Type", type)
                                }
                            }
                        } catch (e: JSONException) {
                            val logger = service.logger
                            AnalyticsService.checkInitialized(logger)
                            logger.warning.log("Error reading value from SharedPreferences. Value dropped")
                        } catch (e: NumberFormatException) {
                            val logger = service.logger
                            AnalyticsService.checkInitialized(logger)
                            logger.warning.log("Error reading value from SharedPreferences. Value dropped")
                        }
                    }
                    queue = bundle
                } catch (e: JSONException) {
                    val logger = service.logger
                    AnalyticsService.checkInitialized(logger)
                    logger.warning.log("Error loading bundle from SharedPreferences. Values will be lost")
                }
            }
            if (queue == null) {
                queue = handler as Bundle
            }
        }
        val bundle = queue as Bundle
        Checks.checkNotNull(bundle)
        return Bundle(bundle)
    }

// ---- AppHelper.kt lines 1087-1102 (member) ----
    /**
     * The value of the last statement is returned, or UNDEFINED when there are none. Calls and
     * references are evaluated in scope; other values are returned as converted.
     */
    fun evaluateAll(scope: AppHelper, vararg statements: ScriptStatement): ScriptValue {
        var result = ScriptValue.UNDEFINED
        for (statement in statements) {
            result = Checks.toValue(statement)
            Asserts.checkScope(queue as AppHelper)
            if (result is ScriptCall || result is ScriptReference) {
                result = (owner as ScriptEvaluator).evaluate(scope, result)
            }
        }
        return result
    }

// ---- AppHelper.kt lines 1103-1106 (member) ----
    fun evaluate(value: ScriptValue): ScriptValue {
        return (handler as ScriptEvaluator).evaluate(this, value)
    }

// ---- AppHelper.kt lines 1107-1119 (member) ----
    fun addFragment(fragment: HostedFragment) {
        val added = owner as ArrayList<HostedFragment>
        // Adding a fragment twice raises an error. The added flag is set after the list changes.
        if (!added.contains(fragment)) {
            synchronized(added) {
                added.add(fragment)
            }
            fragment.added = true
            return
        }
        Errors.raiseErrorWith("Fragment already added: ", fragment)
    }

// ---- AppHelper.kt lines 1120-1133 (member) ----
    fun evaluateStatements(block: ScriptBlock): ScriptValue {
        var result = ScriptValue.UNDEFINED
        val iterator = block.indices()
        while (iterator.hasNext()) {
            val index = iterator.next() as Int
            result = (handler as ScriptEvaluator).evaluate(this, block.get(index))
            // Evaluation stops at the first control value and returns it to the caller.
            if (result is ScriptControl) {
                break
            }
        }
        return result
    }

// ---- AppHelper.kt lines 1218-1301 (member) ----
    fun setBundle(bundle: Bundle?) {
        val store = pending as PersistedStore
        // null is stored as an empty bundle, and an empty bundle removes the key.
        val copy: Bundle = if (bundle == null) {
            Bundle()
        } else {
            Bundle(bundle)
        }
        val preferences = store.getPreferences()
        val service = store.service as AnalyticsService
        val editor = preferences.edit()
        val size = copy.size()
        val key = owner as String
        if (size == 0) {
            editor.remove(key)
        } else {
            val array = JSONArray()
            for (name in copy.keySet()) {
                val value = copy.get(name)
                if (value != null) {
                    try {
                        val jsonObject = JSONObject()
                        jsonObject.put("n", name)
                        FlagLoader.load()
                        // With BUNDLE_ARRAYS, IntArray and LongArray are written too. Without it
                        // only String, Long and Double are written. Other types, such as Int or
                        // Boolean, are skipped with a warning.
                        if (service.config.isEnabled(null, FeatureFlags.BUNDLE_ARRAYS)) {
                            if (value is String) {
                                jsonObject.put("v", value.toString())
                                jsonObject.put("t", "s")
                            } else if (value is Long) {
                                jsonObject.put("v", value.toString())
                                jsonObject.put("t", "l")
                            } else if (value is IntArray) {
                                // Arrays.toString gives text like "[1, 2, 3]", which getBundle
                                // parses back as a JSON array.
                                jsonObject.put("v", Arrays.toString(value))
                                jsonObject.put("t", "ia")
                            } else if (value is LongArray) {
                                jsonObject.put("v", Arrays.toString(value))
                                jsonObject.put("t", "la")
                            } else {
                                if (value !is Double) {
                                    val logger = service.logger
                                    AnalyticsService.checkInitialized(logger)
                                    logger.warning.logWith("Cannot serialize bundle value to SharedPreferences. Type", value.javaClass)
                                    continue
                                }
                                jsonObject.put("v", value.toString())
                                jsonObject.put("t", "d")
                            }
                        } else {
                            jsonObject.put("v", value.toString())
                            if (value is String) {
                                jsonObject.put("t", "s")
                            } else if (value is Long) {
                                jsonObject.put("t", "l")
                            } else {
                                if (value !is Double) {
                                    val logger = service.logger
                                    AnalyticsService.checkInitialized(logger)
                                    logger.warning.logWith("Cannot serialize bundle value to SharedPreferences. Type", value.javaClass)
                                    continue
                                }
                                jsonObject.put("t", "d")
                            }
                        }
                        array.put(jsonObject)
                    } catch (e: JSONException) {
                        val logger = service.logger
                        AnalyticsService.checkInitialized(logger)
                        logger.warning.logWith("Cannot serialize bundle value to SharedPreferences", e)
                    }
                }
            }
            editor.putString(key, array.toString())
        }
        editor.apply()
        // The cache holds the full copy, including values skipped above, so this instance's
        // getBundle returns them although the stored preference lacks them.
        queue = copy
    }

// ---- AppHelper.kt lines 1302-1316 (member) ----
    /**
     * This returns false when the callback was collected. Otherwise the record's timeout is
     * cancelled before the dismiss message is posted, with event carried as arg1.
     */
    fun dismiss(record: BarRecord, event: Int): Boolean {
        val callback = record.callback.get() as BarCallback?
        if (callback != null) {
            (handler as Handler).removeCallbacksAndMessages(record)
            val barHandler = TransientBar.handler
            barHandler.sendMessage(barHandler.obtainMessage(1, event, 0, callback.bar))
            return true
        }
        return false
    }

// ---- AppHelper.kt lines 1317-1320 (member) ----
    fun createChildScope(): AppHelper {
        return AppHelper(this, handler as ScriptEvaluator)
    }

// ---- AppHelper.kt lines 1321-1341 (member) ----
    override fun get(): Any {
        when (kind) {
            // Kind 7 builds a SessionPublisher. Every other kind builds a kind 17 helper from four
            // sources, where the third is lazy.
            7 -> {
                val app = (owner as ValueHolder).value as AppInstance
                val installations = (handler as InstanceSource).get() as InstallationsApi
                val context = (queue as InstanceSource).get() as TaskContext
                val settings = (pending as InstanceSource).get() as SessionSettings
                return SessionPublisher(app, installations, context, settings)
            }
            else -> {
                val executor = (owner as InstanceSource).get() as Executor
                val worker = (handler as InstanceSource).get() as BackgroundWorker
                val workStore = (queue as LazySource).get() as WorkStore
                val worker2 = (pending as InstanceSource).get() as BackgroundWorker
                return AppHelper(executor, worker, workStore, worker2, 17)
            }
        }
    }

// ---- AppHelper.kt lines 1342-1353 (member) ----
    fun has(name: String): Boolean {
        // The name is looked up here first, then up the parent chain.
        if ((queue as HashMap<*, *>).containsKey(name)) {
            return true
        }
        val parent = owner as AppHelper?
        if (parent != null) {
            return parent.has(name)
        }
        return false
    }

// ---- AppHelper.kt lines 1354-1377 (member) ----
    // Depth-first topological sort of the dependency graph
    fun visit(node: Any?, sorted: ArrayList<Any?>, visiting: HashSet<Any?>) {
        // Sorted nodes are skipped, so shared dependencies appear once. A node met again while
        // still in visiting means a cycle. Dependencies are added before their node: A on B and B
        // on C gives [C, B, A].
        if (sorted.contains(node)) {
            return
        }
        if (!visiting.contains(node)) {
            visiting.add(node)
            val dependencies = (handler as LookupMap<Any?, Any?>).get(node) as ArrayList<Any?>?
            if (dependencies != null) {
                val size = dependencies.size
                for (i in 0 until size) {
                    visit(dependencies[i], sorted, visiting)
                }
            }
            visiting.remove(node)
            sorted.add(node)
            return
        }
        Errors.raiseError("This graph contains cyclic dependencies")
    }

// ---- AppHelper.kt lines 1378-1400 (member) ----
    fun assign(name: String, value: ScriptValue?) {
        val values = this.queue as HashMap<String, ScriptValue>
        // A name that is not local but exists in an ancestor is assigned there. Otherwise it is
        // defined in this scope.
        if (!values.containsKey(name)) {
            val parent = owner as AppHelper?
            if (parent != null && parent.has(name)) {
                parent.assign(name, value)
                return
            }
        }
        // Names held in pending are protected: assign and declare ignore them without an error.
        if ((this.pending as HashMap<*, *>).containsKey(name)) {
            return
        }
        // A null value removes only the binding in this scope.
        if (value == null) {
            values.remove(name)
            return
        }
        values[name] = value
    }

// ---- AppHelper.kt lines 1401-1413 (member) ----
    fun declare(name: String, value: ScriptValue?) {
        // declare always targets this scope, shadowing any parent binding.
        if ((this.pending as HashMap<*, *>).containsKey(name)) {
            return
        }
        val values = this.queue as HashMap<String, ScriptValue>
        if (value == null) {
            values.remove(name)
            return
        }
        values[name] = value
    }

// ---- AppHelper.kt lines 1414-1426 (member) ----
    suspend fun openDatabase() {
        val opener = this.pending as DatabaseOpener
        val connection: DatabaseConnection
        val migrations = this.queue as List<*>?
        if (migrations != null && !migrations.isEmpty()) {
            val pool = opener.getPool()
            connection = pool.useConnection(MigrationBlock(opener, this, null)) as DatabaseConnection
        } else {
            connection = DatabaseOpener.open(opener, false) as DatabaseConnection
        }
        (this.pending as DatabaseOpener).openResult.complete(connection)
    }

// ---- AppHelper.kt lines 1427-1438 (member) ----
    fun lookup(name: String): ScriptValue {
        val values = this.queue as HashMap<String, ScriptValue>
        if (values.containsKey(name)) {
            return values[name] as ScriptValue
        }
        val parent = owner as AppHelper?
        if (parent == null) {
            throw IllegalArgumentException("$name is not defined")
        }
        return parent.lookup(name)
    }

// ---- AppHelper.kt lines 1439-1446 (member) ----
    fun findActiveFragment(who: String): HostedFragment? {
        val stateManager = (handler as HashMap<String, androidx.fragment.app.a?>).get(who)
        if (stateManager != null) {
            return stateManager.c
        }
        return null
    }

// ---- AppHelper.kt lines 1447-1463 (member) ----
    fun findFragmentByWho(who: String): HostedFragment? {
        for (stateManager in (handler as HashMap<String, androidx.fragment.app.a?>).values) {
            if (stateManager != null) {
                var fragment: HostedFragment? = stateManager.c
                // The fragment itself is checked, then its child manager is searched recursively.
                // The first match wins.
                if (who != fragment!!.who) {
                    fragment = fragment.childManager.store.findFragmentByWho(who)
                }
                if (fragment != null) {
                    return fragment
                }
            }
        }
        return null
    }

// ---- AppHelper.kt lines 1464-1478 (member) ----
    fun getActionModeWrapper(mode: SupportActionMode): ActionModeWrapper {
        val wrappers = this.queue as ArrayList<ActionModeWrapper?>
        val size = wrappers.size
        for (i in 0 until size) {
            val wrapper = wrappers[i]
            // Wrappers are matched by mode. A new one is appended when none matches.
            if (wrapper != null && wrapper.mode == mode) {
                return wrapper
            }
        }
        val wrapper = ActionModeWrapper(handler as Context, mode)
        wrappers.add(wrapper)
        return wrapper
    }

// ---- AppHelper.kt lines 1479-1488 (member) ----
    fun getActiveStateManagers(): ArrayList<androidx.fragment.app.a> {
        val list = ArrayList<androidx.fragment.app.a>()
        for (stateManager in (handler as HashMap<String, androidx.fragment.app.a?>).values) {
            if (stateManager != null) {
                list.add(stateManager)
            }
        }
        return list
    }

// ---- AppHelper.kt lines 1489-1500 (member) ----
    override fun onCancel() {
        // The animation is cleared and the view transition ended before the effect is marked
        // complete.
        val view = owner as View
        view.clearAnimation()
        (handler as ViewGroup).endViewTransition(view)
        (queue as AnimationEffect).complete()
        if (FragmentRegistry.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Animation from operation " + (pending as FragmentOperation?) + " has been cancelled.")
        }
    }

// ---- AppHelper.kt lines 1501-1512 (member) ----
    fun getActiveFragments(): ArrayList<HostedFragment?> {
        val list = ArrayList<HostedFragment?>()
        for (stateManager in (handler as HashMap<String, androidx.fragment.app.a?>).values) {
            if (stateManager != null) {
                list.add(stateManager.c)
                continue
            }
            list.add(null)
        }
        return list
    }

// ---- AppHelper.kt lines 1557-1568 (member) ----
    fun getAddedFragments(): List<HostedFragment> {
        val added = owner as ArrayList<HostedFragment>
        if (added.isEmpty()) {
            // An empty list returns the shared immutable empty list. Otherwise a copy is taken
            // under the lock.
            return Collections.emptyList()
        }
        return synchronized(added) {
            ArrayList(added)
        }
    }

// ---- AppHelper.kt lines 1570-1685 (member) ----
    constructor(kind: Int, context: Context) {
        this.kind = kind
        when (kind) {
            3 -> {
                // Kind 3 holds the context weakly. The latch of 1 is released when binding the
                // tabs service fails.
                this.owner = WeakReference(context)
                this.handler = AtomicReference<Any?>()
                this.queue = CountDownLatch(1)
                return
            }
            else -> {
                val defaults = BrowserConfig.DEFAULT
                val packageManager = context.packageManager
                val browsers = ArrayList<BrowserPackage>()
                val flags = if (Build.VERSION.SDK_INT >= 23) 131136 else 64
                val browseIntent = BrowserIntents.VIEW_INTENT
                val defaultInfo = packageManager.resolveActivity(browseIntent, 0)
                val defaultPackage: String? = if (defaultInfo != null) {
                    defaultInfo.activityInfo.packageName
                } else {
                    null
                }
                for (info in packageManager.queryIntentActivities(browseIntent, flags)) {
                    val filter = info.filter
                    // Only generic browsers qualify: VIEW and BROWSABLE, at least one scheme, and
                    // no authority filter. Both http and https are required.
                    if (filter != null && filter.hasAction("android.intent.action.VIEW")
                        && info.filter.hasCategory("android.intent.category.BROWSABLE")
                        && info.filter.schemesIterator() != null
                        && info.filter.authoritiesIterator() == null
                    ) {
                        val schemes = info.filter.schemesIterator()
                        var hasHttp = false
                        var hasHttps = false
                        while (schemes.hasNext()) {
                            val scheme = schemes.next()
                            hasHttp = hasHttp or ("http" == scheme)
                            hasHttps = hasHttps or ("https" == scheme)
                            if (hasHttp && hasHttps) {
                                try {
                                    val packageInfo = packageManager.getPackageInfo(info.activityInfo.packageName, 64)
                                    val browserPackageName = info.activityInfo.packageName
                                    val serviceIntent = Intent()
                                    serviceIntent.setAction("android.support.customtabs.action.CustomTabsService")
                                    serviceIntent.setPackage(browserPackageName)
                                    val insertIndex: Int
                                    // The custom tabs entry goes before the plain one. For the
                                    // default browser both go to the front: custom tabs at 0 and
                                    // plain at 1, or plain at 0 when there is no service.
                                    if (packageManager.resolveService(serviceIntent, 0) != null) {
                                        val customTabsBrowser = BrowserPackage(packageInfo, true)
                                        if (info.activityInfo.packageName.equals(defaultPackage)) {
                                            browsers.add(0, customTabsBrowser)
                                            insertIndex = 1
                                        } else {
                                            browsers.add(customTabsBrowser)
                                            insertIndex = 0
                                        }
                                    } else {
                                        insertIndex = 0
                                    }
                                    val plainBrowser = BrowserPackage(packageInfo, false)
                                    if (info.activityInfo.packageName.equals(defaultPackage)) {
                                        browsers.add(insertIndex, plainBrowser)
                                        break
                                    }
                                    browsers.add(plainBrowser)
                                    break
                                } catch (e: PackageManager.NameNotFoundException) {
                                    // A package that can't be found is skipped.
                                    break
                                }
                            }
                        }
                    }
                }
                // Prefer the first browser that supports custom tabs, else the first one found
                var selected: BrowserPackage? = null
                // The first browser supporting custom tabs wins; otherwise the first found. The
                // default browser's entries sit at the front, so it wins when it supports custom
                // tabs.
                for (browser in browsers) {
                    if (browser.supportsCustomTabs) {
                        selected = browser
                        break
                    }
                    if (selected == null) {
                        selected = browser
                    }
                }
                val connector = AppHelper(3, context)
                this.owner = context
                this.handler = defaults
                this.queue = connector
                this.pending = selected
                if (selected != null && selected.supportsCustomTabs) {
                    val browserPackageName = selected.packageName
                    // Binding happens once, under the connector lock. A failed bind or a collected
                    // context releases the latch.
                    synchronized(connector) {
                        if (connector.pending == null) {
                            connector.pending = TabsServiceConnection(0, connector)
                            val boundContext = (connector.owner as WeakReference<*>).get() as Context?
                            if (boundContext == null || !CustomTabsBinder.bind(boundContext, browserPackageName, connector.pending as TabsServiceConnection)) {
                                TabsLog.getInstance().log(4, null, "Unable to bind custom tabs service")
                                (connector.queue as CountDownLatch).countDown()
                            }
                        }
                    }
                }
                return
            }
        }
    }

// ---- AppHelper.kt lines 1686-1693 (member) ----
    constructor(parent: AppHelper?, evaluator: ScriptEvaluator) {
        this.kind = 20
        this.queue = HashMap<String, ScriptValue>()
        this.pending = HashMap<String, Any?>()
        this.owner = parent
        this.handler = evaluator
    }

// ---- AppHelper.kt lines 1694-1703 (member) ----
    constructor(store: PersistedStore, key: String) {
        this.kind = 21
        this.pending = store
        // The key must not be empty. handler holds the empty default bundle returned when nothing
        // is persisted.
        Checks.checkNotEmpty(key)
        this.owner = key
        this.handler = Bundle()
    }

// ---- AppHelper.kt lines 1704-1717 (member) ----
    constructor(
        scope: ScopeHolder, listener: StateListener, block: SuspendBlock
    ) {
        this.kind = 11
        this.owner = scope
        this.handler = block
        this.queue = ChannelFactory.create(Int.MAX_VALUE, 0, 6)
        this.pending = StateBox(4)
        val job = scope.getContext().getElement(JobKeys.JOB) as JobHandle?
        if (job != null) {
            job.invokeOnCompletion(false, true, CompletionHandler(2, listener, this))
        }
    }

// ---- AppHelper.kt lines 1718-1724 (member) ----
    constructor(context: TaskContext) {
        this.kind = 10
        this.owner = context
        this.queue = LinkedBlockingDeque<Message>(20)
        this.pending = ServiceConnector(0, this)
    }

// ---- AppHelper.kt lines 1725-1789 (member) ----
    constructor(typeface: Typeface, metadataList: MetadataList) {
        this.kind = 9
        this.handler = typeface
        this.owner = metadataList
        this.pending = EmojiNode(1024)
        val listOffset = metadataList.fieldOffset(6)
        val listSize: Int
        if (listOffset != 0) {
            val position = listOffset + metadataList.position
            // The vector length is read where the stored relative offset points; a missing field
            // gives 0.
            val vectorStart = (metadataList.buffer as ByteBuffer).getInt(position) + position
            listSize = (metadataList.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            listSize = 0
        }
        // Each entry takes two chars so any codepoint fits, even as a surrogate pair. A
        // single-char codepoint leaves its second slot unchanged.
        this.queue = CharArray(listSize * 2)
        val countOffset = metadataList.fieldOffset(6)
        val codepointCount: Int
        if (countOffset != 0) {
            val position = countOffset + metadataList.position
            val vectorStart = (metadataList.buffer as ByteBuffer).getInt(position) + position
            codepointCount = (metadataList.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            codepointCount = 0
        }
        for (index in 0 until codepointCount) {
            val metadata = EmojiMetadata(this, index)
            val item = metadata.getItem()
            val idOffset = item.fieldOffset(4)
            Character.toChars(
                if (idOffset != 0) (item.buffer as ByteBuffer).getInt(idOffset + item.position) else 0,
                this.queue as CharArray,
                index * 2
            )
            val item2 = metadata.getItem()
            val lengthOffset = item2.fieldOffset(16)
            val metadataSize: Int
            if (lengthOffset != 0) {
                val position = lengthOffset + item2.position
                val vectorStart = (item2.buffer as ByteBuffer).getInt(position) + position
                metadataSize = (item2.buffer as ByteBuffer).getInt(vectorStart)
            } else {
                metadataSize = 0
            }
            // Every entry needs at least one codepoint. root.put receives the last index, length -
            // 1.
            Assertions.check("invalid metadata codepoint length", metadataSize > 0)
            val root = this.pending as EmojiNode
            val item3 = metadata.getItem()
            val lastOffset = item3.fieldOffset(16)
            val codepointsLength: Int
            if (lastOffset != 0) {
                val position = lastOffset + item3.position
                val vectorStart = (item3.buffer as ByteBuffer).getInt(position) + position
                codepointsLength = (item3.buffer as ByteBuffer).getInt(vectorStart)
            } else {
                codepointsLength = 0
            }
            root.put(metadata, 0, codepointsLength - 1)
        }
    }

// ---- AppHelper.kt lines 1794-1800 (branch) ----
            6 -> {
                this.owner = DeviceState(10, 3)
                this.handler = LookupMap<Any?, Any?>(0)
                this.queue = ArrayList<Any?>()
                this.pending = HashSet<Any?>()
                return
            }
// ---- AppHelper.kt lines 1801-1806 (branch) ----
            8 -> {
                this.owner = ArrayList<HostedFragment>()
                this.handler = HashMap<String, androidx.fragment.app.a?>()
                this.queue = HashMap<String, Any?>()
                return
            }
// ---- AppHelper.kt lines 1807-1813 (branch) ----
            12 -> {
                // owner is a plain lock object for bar state. The handler delivers timeouts on the
                // main looper.
                this.owner = Any()
                this.handler = Handler(Looper.getMainLooper(), TimeoutCallback(0, this))
                return
            }
// ---- AppHelper.kt lines 1814-1820 (branch) ----
            14 -> {
                this.owner = IndexedMap(0)
                this.handler = SparseArray<Any?>()
                this.queue = TrackedMap()
                this.pending = IndexedMap(0)
                return
            }
// ---- AppHelper.kt lines 1821-1836 (branch) ----
            19 -> {
                val evaluator = ScriptEvaluator(6)
                this.owner = evaluator
                // The root scope holds require and the counter. Declarations made through handler
                // land in the child scope, while assign to an existing root name still reaches the
                // root.
                val root = AppHelper(null, evaluator)
                this.queue = root
                this.handler = root.createChildScope()
                val registry = ModuleRegistry()
                this.pending = registry
                root.assign("require", RequireFunction(registry))
                (registry.modules as HashMap<String, Any?>)["internal.platform"] = PlatformModule.INSTANCE
                root.assign("runtime.counter", ScriptNumber(0.0))
                return
            }
// ---- AppHelper.kt lines 1854-1861 (member) ----
    constructor(ctx: Context, cb: ActionMode.Callback) {
        this.kind = 13
        this.handler = ctx
        this.owner = cb
        this.queue = ArrayList<ActionModeWrapper?>()
        this.pending = LookupMap<Any?, Any?>(0)
    }

// ---- AppHelper.kt lines 1862-1872 (member) ----
    constructor(opener: DatabaseOpener, migrations: List<Any?>) {
        this.kind = 4
        this.pending = opener
        this.owner = CoreUtils.createMutex()
        // The result stays incomplete until ensureInitialized completes it after openDatabase.
        val result: JobHandle = DeferredResult(true)
        result.initParent(null)
        this.handler = result
        this.queue = CollectionsUtil.copyOf(migrations)
    }

// ---- AppHelper.kt lines 1873-1881 (member) ----
    constructor(viewPager2: ViewPager2) {
        this.kind = 16
        this.pending = viewPager2
        // owner is the forward command and handler the backward one for
        // updatePageAccessibilityActions.
        this.owner = PopupHelper(23, this)
        this.handler = ActionCommand(27, this)
    }

// ---- AppHelper.kt, body of ensureBarAdapter (inlined Moshi.Builder.add and
// PolymorphicJsonAdapterFactory.withSubtype internals; AppHelper.kt now calls those library members) ----
            val builder = JsonBuilder(3)
            val labels = Collections.emptyList<Any?>()
            if (!labels.contains("noteValue")) {
                val labels1 = ArrayList<Any?>(labels)
                labels1.add("noteValue")
                val types = ArrayList<Any?>(labels)
                types.add(NoteValue::class.java)
                val factory = SubtypeFactory(labels1, types).withSubtype(Tuplet::class.java, "tuplet")
                    .withSubtype(Tie::class.java, "tie")
                (builder.factories as ArrayList<Any?>).add(builder.factoryIndex++, factory)
                pending = JsonMapper(builder).adapter(Bar::class.java)
                return
            }
            Errors.raiseArgumentError("Labels must be unique.")
// ---- AppHelper.kt, body of ensureDrillConfigAdapter (the same inlined library internals) ----
            val builder = JsonBuilder(3)
            val labels = Collections.emptyList<Any?>()
            if (!labels.contains("noteValue")) {
                val labels1 = ArrayList<Any?>(labels)
                labels1.add("noteValue")
                val types = ArrayList<Any?>(labels)
                types.add(NoteValue::class.java)
                val factory = SubtypeFactory(labels1, types).withSubtype(Tuplet::class.java, "tuplet")
                    .withSubtype(Tie::class.java, "tie")
                (builder.factories as ArrayList<Any?>).add(builder.factoryIndex++, factory)
                queue = JsonMapper(builder).adapter(DrillConfig::class.java)
                return
            }
            Errors.raiseArgumentError("Labels must be unique.")
