/**
 * Runs a script of Waypoint steps through fifteen slots, each pairing an index into the events
 * table with a state: empty, pending, ready, done, or a positive tick countdown. Steps are loaded
 * with addEvent, started by index through scheduleStep, and advanced once per call to tick. Tick
 * runs each ready step when its gate opens, then chains each finished step to its next index. All
 * state is static and shared, so the constructor must run before any other call. The cursor field
 * tracks the slot being processed, so setSlotState and takeEvent act on it.
 */
public class EventScheduler {
    private static final int EMPTY_SLOT = -3;
    private static final int PENDING_SLOT = -2;
    private static final int READY_SLOT = -1;
    private static final int DONE_SLOT = 0;
    private static Game owner;
    private static int[][] slots;
    private static int nextSlot;
    private static short nextIndex;
    private static int cursor;
    private static int count;
    private static Waypoint[] events;

    public EventScheduler(Game owner) {
        this.owner = owner;
        events = new Waypoint[128];
        count = 0;
        // Row 0 holds each slot's event index and row 1 its state; reset then marks all fifteen
        // slots empty.
        slots = new int[2][15];
        reset();
    }

    public static void reset() {
        clearSlots();
        clearEvents();
    }

    public static void clearEvents() {
        for (int i = 0; i < 128; i++) {
            events[i] = null;
        }
        count = 0;
    }

    public static void addEvent(Waypoint event) {
        // Capacity is the 128 entries allocated in the constructor, and count bounds the events
        // that scheduleStep searches.
        events[count++] = event;
    }

    public static void clearSlots() {
        for (int i = 0; i < 15; i++) {
            slots[0][i] = EMPTY_SLOT;
            slots[1][i] = EMPTY_SLOT;
        }
    }

    public static void tick() {
        //set any previously pending events to ready
        for (int i = 0; i < 15; i++) {
            if (slots[1][i] == PENDING_SLOT) {
                slots[1][i] = READY_SLOT;
            }
        }

        //run ready events
        cursor = 0;
        while (cursor < 15) {
            if ((slots[1][cursor] != EMPTY_SLOT) && (slots[1][cursor] != PENDING_SLOT)) { //if an event is scheduled
                // A positive state is a countdown: a slot holding 2 becomes 1 on this tick and 0,
                // the done value, on the next, and is freed in that same pass.
                if (slots[1][cursor] > 0) { //if it is not ready
                    slots[1][cursor]--;
                } else if (slots[1][cursor] == READY_SLOT) { //if it is a ready event
                    // An offset of -1 gates the step on the action input; otherwise offset >>> 3
                    // selects the story node that must be done, e.g. offset 17 waits on node 2.
                    if (events[slots[0][cursor]].offset == -1) {
                        if (Game.actionPressed == 1) {
                            owner.handleEvent(events[slots[0][cursor]], owner.findTargetIndex(events[slots[0][cursor]], -1, -1), -1);
                            // The state is rechecked because the handler may change it through
                            // setSlotState; a step of kind -7 keeps its ready state unless the
                            // handler changes it.
                            if ((events[slots[0][cursor]].kind != -7) && (slots[1][cursor] == READY_SLOT)) {
                                slots[1][cursor] = DONE_SLOT;
                            }
                        }
                    } else {
                        if (SymbolTable.nodes[events[slots[0][cursor]].offset >>> 3].category == SymbolTable.NODE_DONE) {
                            owner.handleEvent(events[slots[0][cursor]], owner.findTargetIndex(events[slots[0][cursor]], -1, -1), -1);
                            if ((events[slots[0][cursor]].kind != -7) && (slots[1][cursor] == READY_SLOT)) {
                                slots[1][cursor] = DONE_SLOT;
                            }
                        }
                    }
                }
                if (slots[1][cursor] == DONE_SLOT) {
                    // The successor index is read before freeSlot clears the slot; a value of -1
                    // ends the chain.
                    nextIndex = events[slots[0][cursor]].next;
                    freeSlot(cursor);
                    if (nextIndex > -1) {
                        scheduleStep(nextIndex);
                    }
                }
            }
            cursor++;
        }
    }

    public static boolean startScript() {
        boolean cutscene = false;

        // Step 0 starts the script, and any scheduled step of the listed kinds whose node is
        // already done runs at once instead of waiting for tick.
        scheduleStep(0);

        for (int i = 0; i < 15; i++) {
            if (slots[0][i] >= 0) {
                if ((events[slots[0][i]].kind == -4) ||
                        (events[slots[0][i]].kind == -28) ||
                        (events[slots[0][i]].kind == -23) ||
                        (events[slots[0][i]].kind == -29)) {
                    if (SymbolTable.nodes[events[slots[0][i]].offset >>> 3].category == SymbolTable.NODE_DONE) {
                        owner.handleEvent(events[slots[0][i]], owner.findTargetIndex(events[slots[0][i]], -1, -1), -1);
                        nextIndex = events[slots[0][i]].next;
                        // A chained step can land in a freed slot this scan has already passed,
                        // and then it waits for tick.
                        freeSlot(i);
                        if (nextIndex > -1) {
                            scheduleStep(nextIndex);
                        }
                    }
                } else if (events[slots[0][i]].kind == -9) {
                    // Kind -9 is only reported; its step stays scheduled.
                    cutscene = true;
                }
            }
        }
        return cutscene;
    }

    public static boolean startClearedSteps() {
        // Schedules every loaded event whose index is -2.
        return scheduleStep(-2);
    }

    public static boolean isIdle() {
        for (int i = 0; i < 15; i++) {
            if ((slots[0][i] != EMPTY_SLOT) &&
                    (owner.waitsOnNode(events[slots[0][i]].offset, 0))) {
                return false;
            }
        }
        return true;
    }

    public static void setSlotState(int state) {
        // Writes the slot at cursor, which during tick is the slot whose step is being handled.
        slots[1][cursor] = state;
    }

    public static void dispatchAt(int index) {
        if (index > -1) {
            scheduleStep(index);
        }
    }

    public static Waypoint takeEvent(int slot) {
        nextIndex = events[slots[0][slot]].next;
        freeSlot(slot);
        // nextSlot still holds the slot scheduleStep last filled, so cursor moves to the successor
        // and its event is returned; the result is null when there is no successor or nothing was
        // placed.
        if (nextIndex > -1 && scheduleStep(nextIndex)) {
            cursor = nextSlot;
            return (events[slots[0][cursor]]);
        }
        return null;
    }

    public static int getCursor() {
        return cursor;
    }

    private static void freeSlot(int slot) {
        slots[0][slot] = EMPTY_SLOT;
        slots[1][slot] = EMPTY_SLOT;
    }

    private static boolean scheduleStep(int index) {
        boolean scheduled = false;
        // Every loaded event with a matching index is scheduled, so several steps can share one
        // index; events of kind -1 are skipped.
        for (int i = 0; i < count; i++) {
            if ((events[i].index == index) && (events[i].kind != -1)) {
                // Kind -5 is a branch that takes no slot: if its node is done it follows priority,
                // otherwise next, and the recursive call's result becomes the return value.
                if (events[i].kind == -5) {
                    if (SymbolTable.nodes[events[i].offset >>> 3].category == SymbolTable.NODE_DONE) {
                        if (events[i].priority != -1) {
                            scheduled = scheduleStep(events[i].priority);
                        }
                    } else {
                        if (events[i].next != -1) {
                            scheduled = scheduleStep(events[i].next);
                        }
                    }
                } else {
                    nextSlot = 0; //unused event slot to find
                    // Takes the lowest empty slot, so at least one of the fifteen must be free.
                    while (slots[1][nextSlot] != EMPTY_SLOT) {
                        nextSlot++;
                    }
                    slots[0][nextSlot] = i; //new slot, own index
                    slots[1][nextSlot] = PENDING_SLOT;
                    scheduled = true;
                }
            }
        }
        return scheduled;
    }
}
