/**
 * Queues the step sequences for each interpretation state.
 *
 * Each builder inspects the node categories in the symbol table and, when
 * one of its configurations matches, queues the steps for it. A builder
 * that finds no matching configuration queues nothing.
 */
public final class SequenceBuilder {

    /**
     * Queues the steps for the current level. Levels without a builder
     * queue nothing.
     */
    public static void queueLevelScript() {
        // Reads the held planet slot once, before dispatch. Only the arms for levels 6, 9, 30, 19
        // and 23 use it, each as an index into GameState.planetStates. When one of those levels is
        // active, slot must be a valid index into that array or the read throws.
        int slot = Game.planetSlot;

        // Dispatch depends only on Game.levelId. Each listed level runs exactly one builder, or
        // the tune helper, per call. A second call for the same level runs addEvent again for
        // every step, because nothing here records that the level was already queued.
        switch (Game.levelId) {

            // Levels 0, 1, 2, 10, 12, 24, 29 and 31 onward ignore planetStates and always run
            // their builder. What they queue then depends on SymbolTable contents, on
            // Game.previousLevelId for level 31, or on nothing at all for levels 45, 51, 55 and
            // 56.
            case 0 -> buildStartSequence();

            case 1 -> buildState1Sequence();

            case 2 -> buildState2Sequence();

            // Planet state 0 runs the builder, state 1 queues the tune, and any other state value
            // queues nothing. buildState6Sequence falls back to buildDefaultSequence when node 2
            // is not category 1, so state 0 here always queues at least the three default steps.
            case 6 -> {
                // Worked example: slot 2 with planetStates[2] equal to 1 skips the builder and
                // queues one tune step with priority 5 (2 + 3). With planetStates[2] equal to 0,
                // the level 6 builder runs instead and no tune step is queued.
                if (GameState.planetStates[slot] == 0) buildState6Sequence();
                else if (GameState.planetStates[slot] == 1) queueMusic(slot + 3);
            }

            // Levels 9 and 30 share one arm. With planet state 0 they queue only the shared
            // default steps, with no node checks at all. State 1 queues the tune exactly as for
            // level 6.
            case 9, 30 -> {
                if (GameState.planetStates[slot] == 0) buildDefaultSequence();
                else if (GameState.planetStates[slot] == 1) queueMusic(slot + 3);
            }

            // Level 10 runs its builder unconditionally. That builder tries three node
            // configurations and queues nothing when none of them matches.
            case 10 -> buildState10Sequence();

            case 12 -> buildState12Sequence();

            // As with level 6, the level 19 builder falls back to the default sequence on its own
            // when its node test fails. State 0 therefore always queues steps for this level.
            case 19 -> {
                if (GameState.planetStates[slot] == 0) buildState19Sequence();
                else if (GameState.planetStates[slot] == 1) queueMusic(slot + 3);
            }

            case 23 -> {
                if (GameState.planetStates[slot] == 0) {
                    // The node 22 and node 21 test for level 23 lives here, not inside
                    // buildState23Sequence, which has no checks of its own. Calling that builder
                    // from anywhere else would queue its steps unconditionally. Example: node 22
                    // at category 1 but node 21 at category 2 gives the default sequence instead.
                    if (SymbolTable.nodes[22].category == 1
                        && SymbolTable.nodes[21].category == 4) {
                        buildState23Sequence();
                    } else {
                        buildDefaultSequence();
                    }
                } else if (GameState.planetStates[slot] == 1) {
                    // Same tune rule as the other planet levels: the track number is the slot plus
                    // 3, so slot 0 gives track 3.
                    queueMusic(slot + 3);
                }
            }

            // Level 24 tries four node pairs in order. Only the first matching pair queues, and no
            // pair matching means nothing is queued.
            case 24 -> buildState24Sequence();

            case 29 -> buildState29Sequence();

            case 31 -> buildState31Sequence();

            // Levels 32 to 56 map one-to-one onto builders. Gaps such as 39, 41, 43, 46 to 50 and
            // 52 to 54 reach the default arm and queue nothing.
            case 32 -> buildState32Sequence();
            case 33 -> buildState33Sequence();
            case 34 -> buildState34Sequence();
            case 35 -> buildState35Sequence();
            case 36 -> buildState36Sequence();
            case 37 -> buildState37Sequence();
            case 38 -> buildState38Sequence();
            case 40 -> buildState40Sequence();
            case 42 -> buildState42Sequence();
            case 44 -> buildState44Sequence();
            case 45 -> buildState45Sequence();
            case 51 -> buildState51Sequence();
            case 55 -> buildState55Sequence();
            case 56 -> buildState56Sequence();

            // The default arm also catches negative and out-of-range level ids, so an unexpected
            // levelId is silently ignored rather than raising an error.
            default -> {} // No builder for this state
        }
    }

    // ─── Helper: queue the held planet's tune (kind -21) ──
    private static void queueMusic(int track) {
        // The tune step uses index 0 and sets no next, so it stands alone. Priority carries the
        // track number as given, for example 7 for slot 4, and no bound is checked. Other kind -21
        // steps in this class (levels 10, 31, 44 and buildCommonSequence) set their priority
        // directly to 0, 1, 8 or 12 instead of going through this helper.
        Waypoint music = new Waypoint();
        music.index = 0;
        music.kind = -21;
        music.priority = track;
        // Queuing the event is the helper's only effect. It returns nothing and builds a fresh
        // Waypoint on every call.
        EventScheduler.addEvent(music);
    }

    // ═════════════════════════════════════════════════════════════════
    // State 0
    // ═════════════════════════════════════════════════════════════════

    /** buildStartSequence: queues the first matching one of the state 0 configurations. */
    private static void buildStartSequence() {

        // Branches are tried from top to bottom and only the first match queues anything, so their
        // order matters when conditions overlap. For example, node 31 at category 4 with node 32
        // at category 1 wins even if node 29 is 1 and node 28 is 4. Every configuration but the
        // last needs some node at category 1 and another at category 4. The last needs only node 1
        // at category 1.
        if (SymbolTable.nodes[31].category == 4
                && SymbolTable.nodes[32].category == 1) {
            // The first configuration opens with four index 0 steps of kinds -29, -4, -29 and -4,
            // with flags 0, 2, 8 and 8. Only the last of the four has a non-zero priority, 3. They
            // are queued before the linked steps that follow.
            Waypoint eval2 = new Waypoint();
            eval2.index = 0;
            eval2.kind = -29;
            eval2.flags = 0;
            eval2.priority = 0;
            EventScheduler.addEvent(eval2);

            Waypoint eval1 = new Waypoint();
            eval1.index = 0;
            eval1.kind = -4;
            eval1.flags = 2;
            eval1.priority = 0;
            EventScheduler.addEvent(eval1);

            Waypoint eval3 = new Waypoint();
            eval3.index = 0;
            eval3.kind = -29;
            eval3.flags = 8;
            eval3.priority = 0;
            EventScheduler.addEvent(eval3);

            Waypoint initBase = new Waypoint();
            initBase.index = 0;
            initBase.kind = -4;
            initBase.flags = 8;
            initBase.priority = 3;
            EventScheduler.addEvent(initBase);

            // This -9 step links index 0 to 1 through next. The -7 step then links 1 to 2 and the
            // -10 step links 2 to 3. Index 3 has no next and holds the closing kind -3 step.
            Waypoint enqueue1 = new Waypoint();
            enqueue1.index = 0;
            enqueue1.next = 1;
            enqueue1.kind = -9;
            EventScheduler.addEvent(enqueue1);

            Waypoint mainLoop1 = new Waypoint();
            mainLoop1.index = 1;
            mainLoop1.next = 2;
            mainLoop1.kind = -7;
            // Priority 75 on this -7 step is used nowhere else in this class. Level 56's -7 steps
            // use 73, 74, 76 and 77 around it.
            mainLoop1.priority = 75;
            EventScheduler.addEvent(mainLoop1);

            Waypoint dequeue2 = new Waypoint();
            dequeue2.index = 2;
            dequeue2.next = 3;
            dequeue2.kind = -10;
            EventScheduler.addEvent(dequeue2);

            // Positive kind 32 equals the index of the node this branch requires at category 1.
            // Most later configurations in this method pair the same way: 29, 27, 33, 23, 16, 13,
            // 11, 7 and 2.
            Waypoint jumpToTerminal2 = new Waypoint();
            jumpToTerminal2.index = 2;
            jumpToTerminal2.kind = 32;
            EventScheduler.addEvent(jumpToTerminal2);

            Waypoint finalizeNode2 = new Waypoint();
            finalizeNode2.index = 3;
            finalizeNode2.kind = -3;
            finalizeNode2.flags = 0;
            finalizeNode2.priority = 0;
            EventScheduler.addEvent(finalizeNode2);
        }
        else if (SymbolTable.nodes[29].category == 1
                && SymbolTable.nodes[28].category == 4) {
            // Configurations two to four share one shape: a -29 step, a -7 step with no next, and
            // a positive-kind step, all at index 0. They differ only in the -29 priority (0, 3,
            // 3), the -7 priority (67, 66, 61) and the positive kind.
            Waypoint eval = new Waypoint();
            eval.index = 0;
            eval.kind = -29;
            eval.flags = 0;
            eval.priority = 0;
            EventScheduler.addEvent(eval);

            Waypoint mainLoop2 = new Waypoint();
            mainLoop2.index = 0;
            mainLoop2.kind = -7;
            mainLoop2.priority = 67;
            EventScheduler.addEvent(mainLoop2);

            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 0;
            jumpToTerminal.kind = 29;
            EventScheduler.addEvent(jumpToTerminal);
        }
        else if (SymbolTable.nodes[27].category == 1
                && SymbolTable.nodes[26].category == 4) {
            Waypoint eval = new Waypoint();
            eval.index = 0;
            eval.kind = -29;
            eval.flags = 0;
            eval.priority = 3;
            EventScheduler.addEvent(eval);

            Waypoint mainLoop3 = new Waypoint();
            mainLoop3.index = 0;
            mainLoop3.kind = -7;
            mainLoop3.priority = 66;
            EventScheduler.addEvent(mainLoop3);

            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 0;
            jumpToTerminal.kind = 27;
            EventScheduler.addEvent(jumpToTerminal);
        }
        else if (SymbolTable.nodes[33].category == 1
                && (SymbolTable.nodes[22].category == 4
                    || SymbolTable.nodes[5].category == 4)) {
            // Either node 22 or node 5 at category 4 satisfies this configuration. The parentheses
            // keep node 33 at category 1 required in both cases.
            Waypoint eval = new Waypoint();
            eval.index = 0;
            eval.kind = -29;
            eval.flags = 0;
            eval.priority = 3;
            EventScheduler.addEvent(eval);

            Waypoint mainLoop4 = new Waypoint();
            mainLoop4.index = 0;
            mainLoop4.kind = -7;
            mainLoop4.priority = 61;
            EventScheduler.addEvent(mainLoop4);

            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 0;
            jumpToTerminal.kind = 33;
            EventScheduler.addEvent(jumpToTerminal);
        }
        else if (SymbolTable.nodes[23].category == 1
                && SymbolTable.nodes[19].category == 4) {
            // The configurations for nodes 23, 13 and 11 each queue just a -32 step with flags 0
            // and a positive kind at index 0. They differ only in -32 priority (9, 6, 4) and kind.
            // This one needs node 19 at category 4, and the next one needs node 19 at category 1,
            // so the two can never both match.
            Waypoint evalNode = new Waypoint();
            evalNode.index = 0;
            evalNode.kind = -32;
            evalNode.flags = 0;
            evalNode.priority = 9;
            EventScheduler.addEvent(evalNode);

            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 0;
            jumpToTerminal.kind = 23;
            EventScheduler.addEvent(jumpToTerminal);
        }
        else if (SymbolTable.nodes[19].category == 1
                && SymbolTable.nodes[20].category == 1
                && SymbolTable.nodes[18].category == 4) {
            // This configuration (nodes 19 and 20 at category 1, node 18 at category 4) builds the
            // longest chain in the method. Index 0 links straight to 2, skipping 1. Index 2 has no
            // next. From index 3, -7 and -10 steps link 3 to 4 and onward to 11. Unlike the others
            // it queues no positive-kind step and ends in a kind -3 step with flags 1 and priority
            // 2.
            Waypoint writeOpen1 = new Waypoint();
            writeOpen1.index = 0;
            writeOpen1.kind = -29;
            writeOpen1.flags = 6;
            writeOpen1.priority = 2;
            EventScheduler.addEvent(writeOpen1);

            Waypoint initBase1 = new Waypoint();
            initBase1.index = 0;
            initBase1.kind = -4;
            initBase1.flags = 6;
            initBase1.priority = 3;
            EventScheduler.addEvent(initBase1);

            Waypoint evalNode = new Waypoint();
            evalNode.index = 0;
            evalNode.next = 2;
            evalNode.kind = -9;
            EventScheduler.addEvent(evalNode);

            Waypoint parseBoth = new Waypoint();
            parseBoth.index = 2;
            parseBoth.kind = -13;
            parseBoth.flags = 0;
            parseBoth.priority = 2;
            EventScheduler.addEvent(parseBoth);

            Waypoint writeClose = new Waypoint();
            writeClose.index = 3;
            writeClose.kind = -29;
            writeClose.flags = 0;
            writeClose.priority = 0;
            EventScheduler.addEvent(writeClose);

            Waypoint initBase2 = new Waypoint();
            initBase2.index = 3;
            initBase2.kind = -4;
            initBase2.flags = 0;
            initBase2.priority = 3;
            EventScheduler.addEvent(initBase2);

            Waypoint mainLoop5 = new Waypoint();
            mainLoop5.index = 3;
            mainLoop5.next = 4;
            mainLoop5.kind = -7;
            mainLoop5.priority = 27;
            EventScheduler.addEvent(mainLoop5);

            // Each index from 3 to 9 holds one -7 step with next pointing to the following index.
            // That makes the priorities below a single run that increases by one per step.
            Waypoint writeEq = new Waypoint();
            writeEq.index = 4;
            writeEq.kind = -29;
            writeEq.flags = 0;
            writeEq.priority = 3;
            EventScheduler.addEvent(writeEq);

            Waypoint mainLoop6 = new Waypoint();
            mainLoop6.index = 4;
            mainLoop6.next = 5;
            mainLoop6.kind = -7;
            mainLoop6.priority = 28;
            EventScheduler.addEvent(mainLoop6);

            Waypoint openParen = new Waypoint();
            openParen.index = 5;
            openParen.kind = -29;
            openParen.flags = 0;
            openParen.priority = 0;
            EventScheduler.addEvent(openParen);

            Waypoint mainLoop7 = new Waypoint();
            mainLoop7.index = 5;
            mainLoop7.next = 6;
            mainLoop7.kind = -7;
            mainLoop7.priority = 29;
            EventScheduler.addEvent(mainLoop7);

            // The -7 priorities from index 3 to 9 run 27 to 35, with node 10 choosing one of each
            // pair 30/31 and 33/34. With node 10 at category 4 the run is 27, 28, 29, 30, 32, 33,
            // 35. With any other category it is 27, 28, 29, 31, 32, 34, 35.
            Waypoint enqueue1 = new Waypoint();
            enqueue1.index = 6;
            enqueue1.next = 7;
            enqueue1.kind = -7;
            // Node 10 is read here and again for the index 8 step rather than once. Each choice
            // sees its category at the moment that step is built.
            if (SymbolTable.nodes[10].category == 4) {
                enqueue1.priority = 30;
            } else {
                enqueue1.priority = 31;
            }
            EventScheduler.addEvent(enqueue1);

            Waypoint enqueue2 = new Waypoint();
            enqueue2.index = 7;
            enqueue2.next = 8;
            enqueue2.kind = -7;
            enqueue2.priority = 32;
            EventScheduler.addEvent(enqueue2);

            Waypoint enqueue3 = new Waypoint();
            enqueue3.index = 8;
            enqueue3.next = 9;
            enqueue3.kind = -7;
            if (SymbolTable.nodes[10].category == 4) {
                enqueue3.priority = 33;
            } else {
                enqueue3.priority = 34;
            }
            EventScheduler.addEvent(enqueue3);

            Waypoint enqueue4 = new Waypoint();
            enqueue4.index = 9;
            enqueue4.next = 10;
            enqueue4.kind = -7;
            enqueue4.priority = 35;
            EventScheduler.addEvent(enqueue4);

            // This step is kind -10 and links index 10 to 11, where the closing -3 step sits.
            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 10;
            jumpToTerminal.next = 11;
            jumpToTerminal.kind = -10;
            EventScheduler.addEvent(jumpToTerminal);

            Waypoint finalizeNode1 = new Waypoint();
            finalizeNode1.index = 11;
            finalizeNode1.kind = -3;
            finalizeNode1.flags = 1;
            finalizeNode1.priority = 2;
            EventScheduler.addEvent(finalizeNode1);
        }
        else if (SymbolTable.nodes[16].category == 1
                && SymbolTable.nodes[15].category == 4) {
            // For node 16 at category 1 with node 15 at category 4, the index 0 -7 step (priority
            // 25, next 1) is queued before the -29 step of the same index. Elsewhere in this
            // method the order is the other way round. Index 1 then holds a -32 step with priority
            // 7 and kind 16.
            Waypoint mainLoop8 = new Waypoint();
            mainLoop8.index = 0;
            mainLoop8.next = 1;
            mainLoop8.kind = -7;
            mainLoop8.priority = 25;
            EventScheduler.addEvent(mainLoop8);

            Waypoint evalNode = new Waypoint();
            evalNode.index = 0;
            evalNode.kind = -29;
            evalNode.flags = 0;
            evalNode.priority = 3;
            EventScheduler.addEvent(evalNode);

            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 1;
            jumpToTerminal.kind = -32;
            jumpToTerminal.flags = 0;
            jumpToTerminal.priority = 7;
            EventScheduler.addEvent(jumpToTerminal);

            Waypoint parseNode = new Waypoint();
            parseNode.index = 1;
            parseNode.kind = 16;
            EventScheduler.addEvent(parseNode);
        }
        else if (SymbolTable.nodes[13].category == 1
                && SymbolTable.nodes[12].category == 4) {
            // For node 13 at category 1 with node 12 at category 4, the method queues only two
            // steps, both at index 0 and with no links.
            Waypoint evalNode = new Waypoint();
            evalNode.index = 0;
            evalNode.kind = -32;
            evalNode.flags = 0;
            evalNode.priority = 6;
            EventScheduler.addEvent(evalNode);

            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 0;
            jumpToTerminal.kind = 13;
            EventScheduler.addEvent(jumpToTerminal);
        }
        else if (SymbolTable.nodes[11].category == 1
                && SymbolTable.nodes[8].category == 4) {
            // For node 11 at category 1 with node 8 at category 4, the same two-step shape is
            // queued with priority 4 on the -32 step.
            Waypoint evalNode = new Waypoint();
            evalNode.index = 0;
            evalNode.kind = -32;
            evalNode.flags = 0;
            evalNode.priority = 4;
            EventScheduler.addEvent(evalNode);

            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 0;
            jumpToTerminal.kind = 11;
            EventScheduler.addEvent(jumpToTerminal);
        }
        else if (SymbolTable.nodes[7].category == 1
                && SymbolTable.nodes[4].category == 4) {
            // The node 7 case is the only -32 step in this method with flags 1. The node 23, 13,
            // 11, 16 and 2 cases all use flags 0.
            Waypoint resolveLeft = new Waypoint();
            resolveLeft.index = 0;
            resolveLeft.kind = -32;
            resolveLeft.flags = 1;
            resolveLeft.priority = 3;
            EventScheduler.addEvent(resolveLeft);

            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 0;
            jumpToTerminal.kind = 7;
            EventScheduler.addEvent(jumpToTerminal);
        }
        else if (SymbolTable.nodes[2].category == 1
                && SymbolTable.nodes[1].category == 4) {
            // For node 2 at category 1 with node 1 at category 4, index 0 holds a -29 step and a
            // -7 step with priority 10 that links to index 1. Index 1 holds the -32 step with
            // priority 1 and kind 2.
            Waypoint initBase = new Waypoint();
            initBase.index = 0;
            initBase.kind = -29;
            initBase.flags = 0;
            initBase.priority = 3;
            EventScheduler.addEvent(initBase);

            Waypoint mainLoop9 = new Waypoint();
            mainLoop9.index = 0;
            mainLoop9.next = 1;
            mainLoop9.kind = -7;
            mainLoop9.priority = 10;
            EventScheduler.addEvent(mainLoop9);

            Waypoint resolveLeft = new Waypoint();
            resolveLeft.index = 1;
            resolveLeft.kind = -32;
            resolveLeft.flags = 0;
            resolveLeft.priority = 1;
            EventScheduler.addEvent(resolveLeft);

            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 1;
            jumpToTerminal.kind = 2;
            EventScheduler.addEvent(jumpToTerminal);
        }
        else if (SymbolTable.nodes[1].category == 1) {
            // This last branch needs only node 1 at category 1. That value already rules out the
            // node 2/node 1 branch above, which needs node 1 at category 4. If node 1 is anything
            // else and no earlier branch matched, nothing is queued.
            Waypoint enqueue1 = new Waypoint();
            enqueue1.index = 0;
            enqueue1.next = 1;
            enqueue1.kind = -9;
            EventScheduler.addEvent(enqueue1);

            Waypoint initBase = new Waypoint();
            initBase.index = 0;
            initBase.kind = -29;
            initBase.flags = 0;
            initBase.priority = 3;
            EventScheduler.addEvent(initBase);

            Waypoint enqueue2 = new Waypoint();
            enqueue2.index = 1;
            enqueue2.next = 2;
            enqueue2.kind = -7;
            enqueue2.priority = 6;
            EventScheduler.addEvent(enqueue2);

            // The lone -13 steps at indexes 2 and 4 carry no next. The links therefore form three
            // runs: 0 to 1 to 2, then 3 to 4, then 5 to 6 to 7.
            Waypoint dequeue1 = new Waypoint();
            dequeue1.index = 2;
            dequeue1.kind = -13;
            dequeue1.flags = 5;
            dequeue1.priority = 0;
            EventScheduler.addEvent(dequeue1);

            Waypoint writeClose = new Waypoint();
            writeClose.index = 3;
            writeClose.kind = -4;
            writeClose.flags = 5;
            writeClose.priority = 3;
            EventScheduler.addEvent(writeClose);

            Waypoint initBase1 = new Waypoint();
            initBase1.index = 3;
            initBase1.kind = -29;
            initBase1.flags = 0;
            initBase1.priority = 1;
            EventScheduler.addEvent(initBase1);

            Waypoint mainLoop1 = new Waypoint();
            mainLoop1.index = 3;
            mainLoop1.next = 4;
            mainLoop1.kind = -7;
            mainLoop1.priority = 7;
            EventScheduler.addEvent(mainLoop1);

            Waypoint dequeue2 = new Waypoint();
            dequeue2.index = 4;
            dequeue2.kind = -13;
            dequeue2.flags = 0;
            dequeue2.priority = 1;
            EventScheduler.addEvent(dequeue2);

            Waypoint writeClose1 = new Waypoint();
            writeClose1.index = 5;
            writeClose1.kind = -29;
            writeClose1.flags = 0;
            writeClose1.priority = 0;
            EventScheduler.addEvent(writeClose1);

            Waypoint initBase2 = new Waypoint();
            initBase2.index = 5;
            initBase2.kind = -4;
            initBase2.flags = 0;
            initBase2.priority = 3;
            EventScheduler.addEvent(initBase2);

            Waypoint mainLoop2 = new Waypoint();
            mainLoop2.index = 5;
            mainLoop2.next = 6;
            mainLoop2.kind = -7;
            mainLoop2.priority = 8;
            EventScheduler.addEvent(mainLoop2);

            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 6;
            jumpToTerminal.next = 7;
            jumpToTerminal.kind = -10;
            EventScheduler.addEvent(jumpToTerminal);

            // The sequence closes with kind -3, flags -1 and priority 3. No positive-kind step is
            // queued in this configuration.
            Waypoint finalizeNode = new Waypoint();
            finalizeNode.index = 7;
            finalizeNode.kind = -3;
            finalizeNode.flags = -1;
            finalizeNode.priority = 3;
            EventScheduler.addEvent(finalizeNode);
        }
    }


    // ═════════════════════════════════════════════════════════════════
    // State 1
    // ═════════════════════════════════════════════════════════════════

    /** buildState1Sequence: queues steps when node 36 has category 1 and node 35 category 4. */
    private static void buildState1Sequence() {
        // There is a single configuration, and nothing is queued when it fails. The -32 step here
        // both links onward (next 1) and sets offset 0x120. Index 1 then holds kind 24, which is
        // not the index of the node tested at category 1 (36), unlike most positive kinds in this
        // class.
        if (SymbolTable.nodes[36].category == 1
                && SymbolTable.nodes[35].category == 4) {
            Waypoint initBase1 = new Waypoint();
            initBase1.index = 0;
            initBase1.kind = -4;
            initBase1.flags = 3;
            initBase1.priority = 3;
            EventScheduler.addEvent(initBase1);

            Waypoint enqueue1 = new Waypoint();
            enqueue1.index = 0;
            enqueue1.next = 1;
            enqueue1.kind = -32;
            enqueue1.offset = 0x120;
            enqueue1.flags = 0;
            enqueue1.priority = 11;
            EventScheduler.addEvent(enqueue1);

            Waypoint parseNode1 = new Waypoint();
            parseNode1.index = 1;
            parseNode1.kind = 24;
            EventScheduler.addEvent(parseNode1);
        }
    }

    // ═════════════════════════════════════════════════════════════════
    // State 2
    // ═════════════════════════════════════════════════════════════════

    /** buildState2Sequence: queues the first matching one of the state 2 configurations. */
    private static void buildState2Sequence() {
        // The first configuration needs node 33 at category 1 and either node 19 or node 20 at
        // category 4, and it queues one -4 step. The second needs both 19 and 20 at category 1, so
        // the two configurations can never both match.
        if ((SymbolTable.nodes[19].category == 4
                || SymbolTable.nodes[20].category == 4)
                && SymbolTable.nodes[33].category == 1) {
            Waypoint initBase1 = new Waypoint();
            initBase1.index = 0;
            initBase1.kind = -4;
            initBase1.flags = 2;
            initBase1.priority = 3;
            EventScheduler.addEvent(initBase1);
        } else if (SymbolTable.nodes[19].category == 1
                && SymbolTable.nodes[20].category == 1
                && SymbolTable.nodes[18].category == 4) {
            // This configuration opens with four index 0 steps alternating -4 and -29, with flags
            // 2, 3, 3, 0. A -9 step then links 0 to 1, and -7 steps link 1 to 2 to 3 to 4.
            Waypoint initBase2 = new Waypoint();
            initBase2.index = 0;
            initBase2.kind = -4;
            initBase2.flags = 2;
            initBase2.priority = 3;
            EventScheduler.addEvent(initBase2);

            Waypoint initBase3 = new Waypoint();
            initBase3.index = 0;
            initBase3.kind = -29;
            initBase3.flags = 3;
            initBase3.priority = 0;
            EventScheduler.addEvent(initBase3);

            Waypoint initBase4 = new Waypoint();
            initBase4.index = 0;
            initBase4.kind = -4;
            initBase4.flags = 3;
            initBase4.priority = 3;
            EventScheduler.addEvent(initBase4);

            Waypoint initBase5 = new Waypoint();
            initBase5.index = 0;
            initBase5.kind = -29;
            initBase5.flags = 0;
            initBase5.priority = 0;
            EventScheduler.addEvent(initBase5);

            Waypoint enqueue1 = new Waypoint();
            enqueue1.index = 0;
            enqueue1.next = 1;
            enqueue1.kind = -9;
            EventScheduler.addEvent(enqueue1);

            Waypoint mainLoop1 = new Waypoint();
            mainLoop1.index = 1;
            mainLoop1.next = 2;
            mainLoop1.kind = -7;
            // The -7 priorities in this chain run 36, then 37 or 38, then 39, continuing the
            // numbering used by level 0's long configuration.
            mainLoop1.priority = 36;
            EventScheduler.addEvent(mainLoop1);

            Waypoint mainLoop2 = new Waypoint();
            mainLoop2.index = 2;
            mainLoop2.next = 3;
            mainLoop2.kind = -7;
            // With node 10 at category 4 this step takes priority 37, otherwise 38. The same node
            // is read again below to choose where index 4 links.
            if (SymbolTable.nodes[10].category == 4) {
                mainLoop2.priority = 37;
            } else {
                mainLoop2.priority = 38;
            }
            EventScheduler.addEvent(mainLoop2);

            Waypoint enqueue2 = new Waypoint();
            enqueue2.index = 3;
            enqueue2.next = 4;
            enqueue2.kind = -7;
            enqueue2.priority = 39;
            EventScheduler.addEvent(enqueue2);

            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 4;
            // Node 10 also chooses where index 4 leads. Category 4 gives next 5, reaching the lone
            // kind 19 step. Any other category gives next 6, reaching the -32 step with priority 5
            // and kind 20. Both the index 5 and index 6 steps are queued either way; only the link
            // differs. Example: node 10 at category 2 gives priorities 36, 38, 39 and next 6.
            if (SymbolTable.nodes[10].category == 4) {
                jumpToTerminal.next = 5;
            } else {
                jumpToTerminal.next = 6;
            }
            jumpToTerminal.kind = -10;
            EventScheduler.addEvent(jumpToTerminal);

            Waypoint finalizeNode1 = new Waypoint();
            finalizeNode1.index = 5;
            finalizeNode1.kind = 19;
            EventScheduler.addEvent(finalizeNode1);

            Waypoint finalizeNode2 = new Waypoint();
            finalizeNode2.index = 6;
            finalizeNode2.kind = -32;
            finalizeNode2.flags = 0;
            finalizeNode2.priority = 5;
            EventScheduler.addEvent(finalizeNode2);

            Waypoint dequeue1 = new Waypoint();
            dequeue1.index = 6;
            dequeue1.kind = 20;
            EventScheduler.addEvent(dequeue1);
        } else if (SymbolTable.nodes[18].category == 1
                && SymbolTable.nodes[16].category == 4) {
            // The third configuration (node 18 at category 1, node 16 at category 4) queues a -32
            // step with next 1, offset 0x88 and priority 8, followed by kind 18 at index 1.
            Waypoint eval = new Waypoint();
            eval.index = 0;
            eval.next = 1;
            eval.kind = -32;
            eval.offset = 0x88;
            eval.flags = 0;
            eval.priority = 8;
            EventScheduler.addEvent(eval);

            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 1;
            jumpToTerminal.kind = 18;
            EventScheduler.addEvent(jumpToTerminal);
        }
    }

    // ═════════════════════════════════════════════════════════════════
    // State 6
    // ═════════════════════════════════════════════════════════════════

    /** Level 6: queues steps when node 2 has category 1, else the default sequence. */
    private static void buildState6Sequence() {
        // Only node 2 is checked. Steps start at index 1, with no index 0 step. Index 2 holds four
        // -13 steps with flags 0, 3, 2 and 4 (priorities 1, 2, 4, 3), queued in that order rather
        // than sorted by flags. The links run 1 to 2 and 4 to 5 to 6, and indexes 2 and 3 carry no
        // next.
        if (SymbolTable.nodes[2].category == 1) {
            Waypoint enqueue1 = new Waypoint();
            enqueue1.index = 1;
            enqueue1.next = 2;
            enqueue1.kind = -9;
            EventScheduler.addEvent(enqueue1);

            Waypoint parseNode = new Waypoint();
            parseNode.index = 2;
            parseNode.kind = -13;
            parseNode.flags = 0;
            parseNode.priority = 1;
            EventScheduler.addEvent(parseNode);

            Waypoint parseExpr = new Waypoint();
            parseExpr.index = 2;
            parseExpr.kind = -13;
            parseExpr.flags = 3;
            parseExpr.priority = 2;
            EventScheduler.addEvent(parseExpr);

            Waypoint dequeue4 = new Waypoint();
            dequeue4.index = 2;
            dequeue4.kind = -13;
            dequeue4.flags = 2;
            dequeue4.priority = 4;
            EventScheduler.addEvent(dequeue4);

            Waypoint parseScope = new Waypoint();
            parseScope.index = 2;
            parseScope.kind = -13;
            parseScope.flags = 4;
            parseScope.priority = 3;
            EventScheduler.addEvent(parseScope);

            Waypoint dequeue6 = new Waypoint();
            // Index 3 holds a -29 step with priority 2 followed by a -4 step with flags 0 and
            // priority 3. Neither sets next.
            dequeue6.index = 3;
            dequeue6.kind = -29;
            dequeue6.flags = 0;
            dequeue6.priority = 2;
            EventScheduler.addEvent(dequeue6);

            Waypoint mainLoop1 = new Waypoint();
            mainLoop1.index = 3;
            mainLoop1.kind = -4;
            mainLoop1.flags = 0;
            mainLoop1.priority = 3;
            EventScheduler.addEvent(mainLoop1);

            // At index 4 the first of three -4 steps carries next 5. A -4 step carrying next also
            // appears in levels 10, 24 and 31; elsewhere -4 steps leave next alone.
            Waypoint enqueue2 = new Waypoint();
            enqueue2.index = 4;
            enqueue2.next = 5;
            enqueue2.kind = -4;
            enqueue2.flags = 2;
            enqueue2.priority = 3;
            EventScheduler.addEvent(enqueue2);

            Waypoint mainLoop2 = new Waypoint();
            mainLoop2.index = 4;
            mainLoop2.kind = -4;
            mainLoop2.flags = 3;
            mainLoop2.priority = 3;
            EventScheduler.addEvent(mainLoop2);

            Waypoint mainLoop3 = new Waypoint();
            mainLoop3.index = 4;
            mainLoop3.kind = -4;
            mainLoop3.flags = 4;
            mainLoop3.priority = 3;
            EventScheduler.addEvent(mainLoop3);

            Waypoint mainLoop4 = new Waypoint();
            mainLoop4.index = 5;
            mainLoop4.next = 6;
            mainLoop4.kind = -7;
            mainLoop4.priority = 9;
            EventScheduler.addEvent(mainLoop4);

            // Index 6 ends the chain with a -10 step without next, then a -3 step with flags -3
            // and priority 0. That same closing -3 step also ends level 19, level 23 and level
            // 24's node 27 case.
            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 6;
            jumpToTerminal.kind = -10;
            EventScheduler.addEvent(jumpToTerminal);

            Waypoint finalizeNode1 = new Waypoint();
            finalizeNode1.index = 6;
            finalizeNode1.kind = -3;
            finalizeNode1.flags = -3;
            finalizeNode1.priority = 0;
            EventScheduler.addEvent(finalizeNode1);
        } else {
            // Fall through to default
            buildDefaultSequence();
        }
    }

    // ═════════════════════════════════════════════════════════════════
    // Default sequence (states 9, 30 and fallbacks)
    // ═════════════════════════════════════════════════════════════════

    /** buildDefaultSequence: the three-step sequence shared by several states. */
    private static void buildDefaultSequence() {
        // There are five call sites: levels 9 and 30, level 23 when its node test fails,
        // buildState6Sequence's fallback, and both arms of buildState19Sequence. Editing these
        // three steps changes all of them. The method queues no index 0 step and sets no next, so
        // inside a larger builder its steps join whatever that builder queues at indexes 1 and 2.
        Waypoint parseNode = new Waypoint();
        parseNode.index = 1;
        parseNode.kind = -13;
        parseNode.flags = 2;
        parseNode.priority = 0;
        EventScheduler.addEvent(parseNode);

        // Index 2 receives a -29 step with flags 2 and priority 2, then a -4 step with flags 2 and
        // priority 3. Level 19 queues the same pair again at index 5.
        Waypoint parseExpr = new Waypoint();
        parseExpr.index = 2;
        parseExpr.kind = -29;
        parseExpr.flags = 2;
        parseExpr.priority = 2;
        EventScheduler.addEvent(parseExpr);

        Waypoint dequeue2 = new Waypoint();
        dequeue2.index = 2;
        dequeue2.kind = -4;
        dequeue2.flags = 2;
        dequeue2.priority = 3;
        EventScheduler.addEvent(dequeue2);
    }

    // ═════════════════════════════════════════════════════════════════
    // State 10
    // ═════════════════════════════════════════════════════════════════

    /** buildState10Sequence: queues the first matching one of the state 10 configurations. */
    private static void buildState10Sequence() {
        // The first configuration queues only the common fragment. The second also starts with it,
        // so its queue holds the fragment's steps (indexes 0 and 10 to 13) before its own indexes
        // 0 to 9. The third needs node 7 at category 1, which the second rules out by requiring
        // node 7 at category 4. When none matches, nothing is queued.
        if (SymbolTable.nodes[10].category == 1
                && SymbolTable.nodes[9].category == 4) {
            buildCommonSequence();
        } else if (SymbolTable.nodes[8].category == 1
                && SymbolTable.nodes[7].category == 4) {
            buildCommonSequence();

            // After the common fragment, this configuration adds three linked runs: 0 to 1, 2 to
            // 3, and 5 to 6 to 7 to 8 to 9. Indexes 1, 3 and 4 hold only steps without next.
            Waypoint enqueue1 = new Waypoint();
            enqueue1.index = 0;
            enqueue1.next = 1;
            enqueue1.kind = -9;
            EventScheduler.addEvent(enqueue1);

            Waypoint mainLoop1 = new Waypoint();
            mainLoop1.index = 1;
            mainLoop1.kind = -13;
            mainLoop1.flags = 0;
            mainLoop1.priority = 0;
            EventScheduler.addEvent(mainLoop1);

            Waypoint parseNode = new Waypoint();
            parseNode.index = 2;
            parseNode.kind = -4;
            parseNode.flags = 0;
            parseNode.priority = 3;
            EventScheduler.addEvent(parseNode);

            Waypoint parseExpr = new Waypoint();
            parseExpr.index = 2;
            parseExpr.next = 3;
            parseExpr.kind = -7;
            // The -7 priorities in this configuration are 13, 14 and 15, at indexes 2, 6 and 8.
            parseExpr.priority = 13;
            EventScheduler.addEvent(parseExpr);

            Waypoint dequeue1 = new Waypoint();
            dequeue1.index = 3;
            dequeue1.kind = -13;
            dequeue1.flags = 1;
            dequeue1.priority = 1;
            EventScheduler.addEvent(dequeue1);

            Waypoint dequeue2 = new Waypoint();
            dequeue2.index = 3;
            dequeue2.kind = -13;
            dequeue2.flags = 0;
            dequeue2.priority = 2;
            EventScheduler.addEvent(dequeue2);

            Waypoint dequeue3 = new Waypoint();
            dequeue3.index = 4;
            dequeue3.kind = -29;
            dequeue3.flags = 1;
            dequeue3.priority = 1;
            EventScheduler.addEvent(dequeue3);

            Waypoint enqueue2 = new Waypoint();
            enqueue2.index = 4;
            enqueue2.kind = -4;
            enqueue2.flags = 1;
            enqueue2.priority = 3;
            EventScheduler.addEvent(enqueue2);

            // This -4 step carries next 6, so index 5 consists of a single step that links
            // forward.
            Waypoint jumpToTerminal1 = new Waypoint();
            jumpToTerminal1.index = 5;
            jumpToTerminal1.next = 6;
            jumpToTerminal1.kind = -4;
            jumpToTerminal1.flags = 0;
            jumpToTerminal1.priority = 3;
            EventScheduler.addEvent(jumpToTerminal1);

            Waypoint jumpToTerminal2 = new Waypoint();
            jumpToTerminal2.index = 6;
            jumpToTerminal2.next = 7;
            jumpToTerminal2.kind = -7;
            jumpToTerminal2.priority = 14;
            EventScheduler.addEvent(jumpToTerminal2);

            // This -21 step sets next and links 7 to 8, unlike the stand-alone step from
            // queueMusic. Its priority is 0.
            Waypoint enqueue3 = new Waypoint();
            enqueue3.index = 7;
            enqueue3.next = 8;
            enqueue3.kind = -21;
            enqueue3.priority = 0;
            EventScheduler.addEvent(enqueue3);

            Waypoint jumpToTerminal3 = new Waypoint();
            jumpToTerminal3.index = 8;
            jumpToTerminal3.next = 9;
            jumpToTerminal3.kind = -7;
            jumpToTerminal3.priority = 15;
            EventScheduler.addEvent(jumpToTerminal3);

            Waypoint dequeue4 = new Waypoint();
            dequeue4.index = 9;
            dequeue4.kind = -10;
            EventScheduler.addEvent(dequeue4);

            // Kind 8 at index 9 closes the configuration and equals the index of node 8, which
            // this branch requires at category 1.
            Waypoint mainLoop2 = new Waypoint();
            mainLoop2.index = 9;
            mainLoop2.kind = 8;
            EventScheduler.addEvent(mainLoop2);
        } else if (SymbolTable.nodes[7].category == 1) {
            // The third configuration queues a single -4 step with flags 6 and priority 0, with no
            // links.
            Waypoint eval = new Waypoint();
            eval.index = 0;
            eval.kind = -4;
            eval.flags = 6;
            eval.priority = 0;
            EventScheduler.addEvent(eval);
        }
    }

    // ═════════════════════════════════════════════════════════════════
    // State 12
    // ═════════════════════════════════════════════════════════════════

    /** buildState12Sequence: queues steps when node 10 has category 1 and node 9 or 20 category 4. */
    private static void buildState12Sequence() {
        // Node 10 must be category 1, and node 9 or node 20 must be category 4. Node 20's category
        // is read again below to pick a link. The runs are -2 to 1, 2 to 3, 3 to 5 or 4, and 6 to
        // 7.
        if (SymbolTable.nodes[10].category == 1
                && (SymbolTable.nodes[9].category == 4
                    || SymbolTable.nodes[20].category == 4)) {
            Waypoint setScope = new Waypoint();
            setScope.index = 0;
            setScope.kind = -4;
            setScope.flags = 1;
            setScope.priority = 0;
            EventScheduler.addEvent(setScope);

            Waypoint processNode = new Waypoint();
            // This -9 step sits at index -2 and links to 1. Negative indexes also appear in levels
            // 23, 42 and 45.
            processNode.index = -2;
            processNode.next = 1;
            processNode.kind = -9;
            EventScheduler.addEvent(processNode);

            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 1;
            jumpToTerminal.kind = -13;
            jumpToTerminal.flags = 0;
            jumpToTerminal.priority = 1;
            EventScheduler.addEvent(jumpToTerminal);

            Waypoint processNode2 = new Waypoint();
            processNode2.index = 2;
            processNode2.kind = -29;
            processNode2.flags = 0;
            processNode2.priority = 0;
            EventScheduler.addEvent(processNode2);

            Waypoint enqueue2 = new Waypoint();
            enqueue2.index = 2;
            enqueue2.kind = -4;
            enqueue2.flags = 0;
            enqueue2.priority = 3;
            EventScheduler.addEvent(enqueue2);

            Waypoint terminalCheck = new Waypoint();
            terminalCheck.index = 2;
            terminalCheck.next = 3;
            terminalCheck.kind = -7;
            terminalCheck.priority = 40;
            EventScheduler.addEvent(terminalCheck);

            // This is the only kind -16 step in the class, with flags 20 and priority 1, at index
            // 3.
            Waypoint finalizeNode1 = new Waypoint();
            finalizeNode1.index = 3;
            finalizeNode1.kind = -16;
            finalizeNode1.flags = 20;
            finalizeNode1.priority = 1;
            EventScheduler.addEvent(finalizeNode1);

            Waypoint dequeue4 = new Waypoint();
            dequeue4.index = 3;
            dequeue4.kind = -6;
            // Example: node 9 at category 4 and node 20 at category 2 give next 4, putting the
            // index 4 steps (-10, then -4 with flags 1) on the path. Node 20 at category 4 gives
            // next 5 even when node 9 is also 4, skipping to the -13 step at index 5. Both groups
            // are queued regardless.
            if (SymbolTable.nodes[20].category == 4) {
                dequeue4.next = 5;
            } else {
                dequeue4.next = 4;
            }
            // Like every -6 step in this class (levels 19, 24, 44 and 56), this one sets next and
            // a priority, here 15, but no flags.
            dequeue4.priority = 15;
            EventScheduler.addEvent(dequeue4);

            Waypoint jumpToTerminal1 = new Waypoint();
            jumpToTerminal1.index = 3;
            // Kind 10 at index 3 equals node 10, the node required at category 1. Kind 21 at index
            // 6 below has no such tie to any node tested here.
            jumpToTerminal1.kind = 10;
            EventScheduler.addEvent(jumpToTerminal1);

            Waypoint jumpToTerminal4 = new Waypoint();
            jumpToTerminal4.index = 4;
            jumpToTerminal4.kind = -10;
            EventScheduler.addEvent(jumpToTerminal4);

            Waypoint processNode3 = new Waypoint();
            processNode3.index = 4;
            processNode3.kind = -4;
            processNode3.flags = 1;
            processNode3.priority = 1;
            EventScheduler.addEvent(processNode3);

            Waypoint enqueue4 = new Waypoint();
            enqueue4.index = 5;
            enqueue4.kind = -13;
            enqueue4.flags = 2;
            enqueue4.priority = 2;
            EventScheduler.addEvent(enqueue4);

            Waypoint finalizeNode2 = new Waypoint();
            finalizeNode2.index = 6;
            finalizeNode2.kind = -4;
            finalizeNode2.flags = 2;
            finalizeNode2.priority = 3;
            EventScheduler.addEvent(finalizeNode2);

            // The -7 priorities 40 and 41 appear only in this builder, at indexes 2 and 6.
            Waypoint terminalCheck2 = new Waypoint();
            terminalCheck2.index = 6;
            terminalCheck2.next = 7;
            terminalCheck2.kind = -7;
            terminalCheck2.priority = 41;
            EventScheduler.addEvent(terminalCheck2);

            Waypoint jumpToTerminal5 = new Waypoint();
            jumpToTerminal5.index = 6;
            jumpToTerminal5.kind = 21;
            EventScheduler.addEvent(jumpToTerminal5);

            Waypoint finalizeNode3 = new Waypoint();
            finalizeNode3.index = 7;
            finalizeNode3.kind = -10;
            EventScheduler.addEvent(finalizeNode3);

            // The chain ends at index 7 with a -10 step and a -3 step with flags -1 and priority
            // 20.
            Waypoint dequeue3 = new Waypoint();
            dequeue3.index = 7;
            dequeue3.kind = -3;
            dequeue3.flags = -1;
            dequeue3.priority = 20;
            EventScheduler.addEvent(dequeue3);
        }
    }

    // ═════════════════════════════════════════════════════════════════
    // Common sequence (used by buildState10Sequence)
    // ═════════════════════════════════════════════════════════════════

    /**
     * Common sequence fragment queued by both matching configurations of
     * buildState10Sequence.
     */
    private static void buildCommonSequence() {
        // Five -4 steps at index 0 carry flags 1 to 5; the first has priority 3 and the rest have
        // 1. Steps at indexes 10 to 13 follow, linking 11 to 12 to 13, while index 10 has no next.
        // The second level 10 configuration queues its own index 0 steps after this fragment, so
        // index 0 steps from both end up separated by indexes 10 to 13.
        Waypoint init1 = new Waypoint();
        init1.index = 0;
        init1.kind = -4;
        init1.flags = 1;
        init1.priority = 3;
        EventScheduler.addEvent(init1);

        Waypoint init2 = new Waypoint();
        init2.index = 0;
        init2.kind = -4;
        init2.flags = 2;
        init2.priority = 1;
        EventScheduler.addEvent(init2);

        Waypoint init3 = new Waypoint();
        init3.index = 0;
        init3.kind = -4;
        init3.flags = 3;
        init3.priority = 1;
        EventScheduler.addEvent(init3);

        Waypoint init6 = new Waypoint();
        init6.index = 0;
        init6.kind = -4;
        init6.flags = 4;
        init6.priority = 1;
        EventScheduler.addEvent(init6);

        Waypoint init7 = new Waypoint();
        init7.index = 0;
        init7.kind = -4;
        init7.flags = 5;
        init7.priority = 1;
        EventScheduler.addEvent(init7);

        // The two -21 steps here carry priorities 0 and 1. Only the second sets next.
        Waypoint check1 = new Waypoint();
        check1.index = 10;
        check1.kind = -21;
        check1.priority = 0;
        EventScheduler.addEvent(check1);

        Waypoint check2 = new Waypoint();
        check2.index = 11;
        check2.next = 12;
        check2.kind = -21;
        check2.priority = 1;
        EventScheduler.addEvent(check2);

        // This is the only kind -5 step in the class. Its priority of -1 is the only negative
        // priority here, and it also sets offset 72.
        Waypoint jump = new Waypoint();
        jump.index = 12;
        jump.next = 13;
        jump.kind = -5;
        jump.offset = 72;
        jump.priority = -1;
        EventScheduler.addEvent(jump);

        Waypoint processScope = new Waypoint();
        processScope.index = 13;
        processScope.kind = -32;
        processScope.flags = 1;
        processScope.priority = 5;
        EventScheduler.addEvent(processScope);

        // Kind 9 at index 13 closes the fragment, so both level 10 configurations queue it.
        Waypoint processScope2 = new Waypoint();
        processScope2.index = 13;
        processScope2.kind = 9;
        EventScheduler.addEvent(processScope2);
    }

    // ═════════════════════════════════════════════════════════════════
    // State 19
    // ═════════════════════════════════════════════════════════════════

    /**
     * buildState19Sequence: queues steps when node 15 has category 1 and
     * node 14 category 4, else the default sequence.
     */
    private static void buildState19Sequence() {
        // When the node 15/14 test passes, three steps at index 1 come first. The -9 step there
        // sets no next. The default sequence is then inserted before the rest of the chain.
        if (SymbolTable.nodes[15].category == 1
                && SymbolTable.nodes[14].category == 4) {
            Waypoint enqueue1 = new Waypoint();
            enqueue1.index = 1;
            enqueue1.kind = -9;
            EventScheduler.addEvent(enqueue1);

            Waypoint processNode1 = new Waypoint();
            processNode1.index = 1;
            processNode1.kind = -13;
            processNode1.flags = 0;
            processNode1.priority = 2;
            EventScheduler.addEvent(processNode1);

            Waypoint processNode2 = new Waypoint();
            processNode2.index = 1;
            processNode2.kind = -4;
            processNode2.flags = 6;
            processNode2.priority = 0;
            EventScheduler.addEvent(processNode2);

            // The default's three steps (-13 at index 1, then -29 and -4 at index 2) are queued
            // here: after this method's index 1 steps and before its index 2 -7 step. Moving the
            // call changes where they fall in the queue.
            buildDefaultSequence();

            Waypoint finalizeNode1 = new Waypoint();
            finalizeNode1.index = 2;
            finalizeNode1.next = 4;
            finalizeNode1.kind = -7;
            // This chain holds the -7 priorities 18 to 24 in order: 18 at index 2, 19 at 7, 20 at
            // 9, 21 at 11, 22 at 12, 23 at 14 and 24 at 16. This step links index 2 to 4, while
            // the index 3 steps below are still queued.
            finalizeNode1.priority = 18;
            EventScheduler.addEvent(finalizeNode1);

            Waypoint eval1 = new Waypoint();
            eval1.index = 3;
            eval1.kind = -29;
            eval1.flags = 0;
            eval1.priority = 0;
            EventScheduler.addEvent(eval1);

            Waypoint initBase2 = new Waypoint();
            initBase2.index = 3;
            initBase2.kind = -4;
            initBase2.flags = 0;
            initBase2.priority = 3;
            EventScheduler.addEvent(initBase2);

            Waypoint slotFinalize = new Waypoint();
            slotFinalize.index = 4;
            slotFinalize.kind = -13;
            slotFinalize.flags = 0;
            slotFinalize.priority = 3;
            EventScheduler.addEvent(slotFinalize);

            // Index 4 holds two -13 steps, with flags 0 and priority 3, then flags 2 and priority
            // 1. Neither sets next.
            Waypoint slotFinalize2 = new Waypoint();
            slotFinalize2.index = 4;
            slotFinalize2.kind = -13;
            slotFinalize2.flags = 2;
            slotFinalize2.priority = 1;
            EventScheduler.addEvent(slotFinalize2);

            Waypoint slotReset = new Waypoint();
            slotReset.index = 5;
            slotReset.kind = -29;
            slotReset.flags = 2;
            slotReset.priority = 2;
            EventScheduler.addEvent(slotReset);

            Waypoint resetHead = new Waypoint();
            resetHead.index = 5;
            resetHead.kind = -4;
            resetHead.flags = 2;
            resetHead.priority = 3;
            EventScheduler.addEvent(resetHead);

            // Index 6 holds a -4 step, a bare -20 step and a -6 step that links to 7 with priority
            // 5.
            Waypoint terminalCheck1 = new Waypoint();
            terminalCheck1.index = 6;
            terminalCheck1.kind = -4;
            terminalCheck1.flags = 0;
            terminalCheck1.priority = 3;
            EventScheduler.addEvent(terminalCheck1);

            Waypoint terminalCheck2 = new Waypoint();
            terminalCheck2.index = 6;
            terminalCheck2.kind = -20;
            EventScheduler.addEvent(terminalCheck2);

            Waypoint terminalCheck3 = new Waypoint();
            terminalCheck3.index = 6;
            terminalCheck3.next = 7;
            terminalCheck3.kind = -6;
            terminalCheck3.priority = 5;
            EventScheduler.addEvent(terminalCheck3);

            Waypoint finalizeNode2 = new Waypoint();
            finalizeNode2.index = 7;
            finalizeNode2.kind = -4;
            finalizeNode2.flags = 3;
            finalizeNode2.priority = 1;
            EventScheduler.addEvent(finalizeNode2);

            Waypoint terminalCheck4 = new Waypoint();
            terminalCheck4.index = 7;
            terminalCheck4.kind = -4;
            terminalCheck4.flags = 4;
            terminalCheck4.priority = 1;
            EventScheduler.addEvent(terminalCheck4);

            Waypoint terminalCheck5 = new Waypoint();
            terminalCheck5.index = 7;
            terminalCheck5.next = 8;
            terminalCheck5.kind = -7;
            terminalCheck5.priority = 19;
            EventScheduler.addEvent(terminalCheck5);

            Waypoint terminalCheck6 = new Waypoint();
            terminalCheck6.index = 8;
            terminalCheck6.kind = -13;
            terminalCheck6.flags = 0;
            terminalCheck6.priority = 4;
            EventScheduler.addEvent(terminalCheck6);

            // This -4 step at index 8 has flags 1 and priority 8, a higher priority than most -4
            // steps in this class.
            Waypoint terminalCheck7 = new Waypoint();
            terminalCheck7.index = 8;
            terminalCheck7.kind = -4;
            terminalCheck7.flags = 1;
            terminalCheck7.priority = 8;
            EventScheduler.addEvent(terminalCheck7);

            Waypoint finalizeNode3 = new Waypoint();
            finalizeNode3.index = 9;
            finalizeNode3.kind = -4;
            finalizeNode3.flags = 0;
            finalizeNode3.priority = 3;
            EventScheduler.addEvent(finalizeNode3);

            Waypoint finalizeNode4 = new Waypoint();
            finalizeNode4.index = 9;
            finalizeNode4.next = 10;
            finalizeNode4.kind = -7;
            finalizeNode4.priority = 20;
            EventScheduler.addEvent(finalizeNode4);

            Waypoint finalizeNode5 = new Waypoint();
            finalizeNode5.index = 10;
            finalizeNode5.kind = -13;
            finalizeNode5.flags = 0;
            finalizeNode5.priority = 5;
            EventScheduler.addEvent(finalizeNode5);

            Waypoint finalizeNode6 = new Waypoint();
            finalizeNode6.index = 11;
            finalizeNode6.kind = -4;
            finalizeNode6.flags = 0;
            finalizeNode6.priority = 3;
            EventScheduler.addEvent(finalizeNode6);

            Waypoint finalizeNode7 = new Waypoint();
            finalizeNode7.index = 11;
            finalizeNode7.kind = -29;
            finalizeNode7.flags = 0;
            finalizeNode7.priority = 2;
            EventScheduler.addEvent(finalizeNode7);

            Waypoint finalizeNode8 = new Waypoint();
            finalizeNode8.index = 11;
            finalizeNode8.next = 12;
            finalizeNode8.kind = -7;
            finalizeNode8.priority = 21;
            EventScheduler.addEvent(finalizeNode8);

            Waypoint finalizeNode9 = new Waypoint();
            finalizeNode9.index = 12;
            finalizeNode9.next = 13;
            finalizeNode9.kind = -7;
            finalizeNode9.priority = 22;
            EventScheduler.addEvent(finalizeNode9);

            Waypoint finalizeNode10 = new Waypoint();
            finalizeNode10.index = 13;
            finalizeNode10.kind = -29;
            finalizeNode10.flags = 0;
            finalizeNode10.priority = 0;
            EventScheduler.addEvent(finalizeNode10);

            // Index 13 holds two -29 steps (flags 0 and 2, both priority 0) and then a -13 step
            // with flags 5 and priority 6. None of them links onward.
            Waypoint finalizeNode11 = new Waypoint();
            finalizeNode11.index = 13;
            finalizeNode11.kind = -29;
            finalizeNode11.flags = 2;
            finalizeNode11.priority = 0;
            EventScheduler.addEvent(finalizeNode11);

            Waypoint finalizeNode12 = new Waypoint();
            finalizeNode12.index = 13;
            finalizeNode12.kind = -13;
            finalizeNode12.flags = 5;
            finalizeNode12.priority = 6;
            EventScheduler.addEvent(finalizeNode12);

            Waypoint finalizeNode13 = new Waypoint();
            finalizeNode13.index = 14;
            finalizeNode13.kind = -29;
            finalizeNode13.flags = 5;
            finalizeNode13.priority = 2;
            EventScheduler.addEvent(finalizeNode13);

            Waypoint finalizeNode14 = new Waypoint();
            finalizeNode14.index = 14;
            finalizeNode14.kind = -4;
            finalizeNode14.flags = 5;
            finalizeNode14.priority = 3;
            EventScheduler.addEvent(finalizeNode14);

            Waypoint finalizeNode15 = new Waypoint();
            finalizeNode15.index = 14;
            finalizeNode15.next = 15;
            finalizeNode15.kind = -7;
            finalizeNode15.priority = 23;
            EventScheduler.addEvent(finalizeNode15);

            // Index 15 is a lone -10 step without next. Index 16 starts with the -7 step linking
            // to 17, queued before the -4 step of the same index.
            Waypoint finalizeNode16 = new Waypoint();
            finalizeNode16.index = 15;
            finalizeNode16.kind = -10;
            EventScheduler.addEvent(finalizeNode16);

            Waypoint finalizeNode17 = new Waypoint();
            finalizeNode17.index = 16;
            finalizeNode17.next = 17;
            finalizeNode17.kind = -7;
            finalizeNode17.priority = 24;
            EventScheduler.addEvent(finalizeNode17);

            Waypoint finalizeNode18 = new Waypoint();
            finalizeNode18.index = 16;
            finalizeNode18.kind = -4;
            finalizeNode18.flags = 0;
            finalizeNode18.priority = 3;
            EventScheduler.addEvent(finalizeNode18);

            Waypoint finalizeNode19 = new Waypoint();
            finalizeNode19.index = 17;
            finalizeNode19.kind = -3;
            finalizeNode19.flags = -3;
            finalizeNode19.priority = 0;
            EventScheduler.addEvent(finalizeNode19);

            // Kind 15 at index 17 follows the closing -3 step and equals node 15, the node
            // required at category 1.
            Waypoint finalizeNode20 = new Waypoint();
            finalizeNode20.index = 17;
            finalizeNode20.kind = 15;
            EventScheduler.addEvent(finalizeNode20);
        } else {
            // A failing node 15/14 test gives the same three steps that level 9 queues.
            buildDefaultSequence();
        }
    }

    // ═════════════════════════════════════════════════════════════════
    // State 23 (node 22 category 1, node 21 category 4)
    // ═════════════════════════════════════════════════════════════════

    /** buildState23Sequence: sequence queued by state 23 for its special node configuration. */
    private static void buildState23Sequence() {
        // There are no checks here; queueLevelScript guards this call. Index 0 holds eight -4
        // steps with flags 3, 9, 1, 4, 5, 6, 7, 8 and priorities 3, 0, 0, 8, 8, 4, 4, 4. The -9
        // step sits at index -2 rather than index 0 and links to 1.
        Waypoint eval1 = new Waypoint();
        eval1.index = 0;
        eval1.kind = -4;
        eval1.flags = 3;
        eval1.priority = 3;
        EventScheduler.addEvent(eval1);

        Waypoint initBase1 = new Waypoint();
        initBase1.index = 0;
        initBase1.kind = -4;
        initBase1.flags = 9;
        initBase1.priority = 0;
        EventScheduler.addEvent(initBase1);

        Waypoint process1 = new Waypoint();
        process1.index = 0;
        process1.kind = -4;
        process1.flags = 1;
        process1.priority = 0;
        EventScheduler.addEvent(process1);

        Waypoint process2 = new Waypoint();
        process2.index = 0;
        process2.kind = -4;
        process2.flags = 4;
        process2.priority = 8;
        EventScheduler.addEvent(process2);

        Waypoint process3 = new Waypoint();
        process3.index = 0;
        process3.kind = -4;
        process3.flags = 5;
        process3.priority = 8;
        EventScheduler.addEvent(process3);

        Waypoint process4 = new Waypoint();
        process4.index = 0;
        process4.kind = -4;
        process4.flags = 6;
        process4.priority = 4;
        EventScheduler.addEvent(process4);

        Waypoint process5 = new Waypoint();
        process5.index = 0;
        process5.kind = -4;
        process5.flags = 7;
        process5.priority = 4;
        EventScheduler.addEvent(process5);

        Waypoint process6 = new Waypoint();
        process6.index = 0;
        process6.kind = -4;
        process6.flags = 8;
        process6.priority = 4;
        EventScheduler.addEvent(process6);

        Waypoint enqueue1 = new Waypoint();
        enqueue1.index = -2;
        enqueue1.next = 1;
        enqueue1.kind = -9;
        EventScheduler.addEvent(enqueue1);

        // Index 1 is a single -13 step without next. Index 2 holds -29, -4, and a -7 step with
        // priority 42 that links to 3. Index 3 ends with -3 and kind 22, which matches node 22
        // tested by the caller.
        Waypoint mainLoop1 = new Waypoint();
        mainLoop1.index = 1;
        mainLoop1.kind = -13;
        mainLoop1.flags = 0;
        mainLoop1.priority = 1;
        EventScheduler.addEvent(mainLoop1);

        Waypoint dequeue2 = new Waypoint();
        dequeue2.index = 2;
        dequeue2.kind = -29;
        dequeue2.flags = 0;
        dequeue2.priority = 0;
        EventScheduler.addEvent(dequeue2);

        Waypoint mainLoop2 = new Waypoint();
        mainLoop2.index = 2;
        mainLoop2.kind = -4;
        mainLoop2.flags = 0;
        mainLoop2.priority = 3;
        EventScheduler.addEvent(mainLoop2);

        Waypoint mainLoop3 = new Waypoint();
        mainLoop3.index = 2;
        mainLoop3.next = 3;
        mainLoop3.kind = -7;
        mainLoop3.priority = 42;
        EventScheduler.addEvent(mainLoop3);

        Waypoint jumpToTerminal = new Waypoint();
        jumpToTerminal.index = 3;
        jumpToTerminal.kind = -3;
        jumpToTerminal.flags = -3;
        jumpToTerminal.priority = 0;
        EventScheduler.addEvent(jumpToTerminal);

        Waypoint processNode1 = new Waypoint();
        processNode1.index = 3;
        processNode1.kind = 22;
        EventScheduler.addEvent(processNode1);
    }

    // ═════════════════════════════════════════════════════════════════
    // State 24
    // ═════════════════════════════════════════════════════════════════

    /** buildState24Sequence: queues the first matching one of the state 24 configurations. */
    private static void buildState24Sequence() {
        // This builder tries four configurations, first match only; they are not mutually
        // exclusive. For example, node 31 at category 1 with node 30 at category 4 wins even when
        // node 29 is 1 and node 28 is 4. Each configuration opens with index 0 -4/-29/-4 steps and
        // a -9 step linking 0 to 1. Their -7 priorities are 70, 68, 46 and 44.
        if (SymbolTable.nodes[31].category == 1
                && SymbolTable.nodes[30].category == 4) {
            Waypoint init3 = new Waypoint();
            init3.index = 0;
            init3.kind = -4;
            init3.flags = 3;
            init3.priority = 3;
            EventScheduler.addEvent(init3);

            Waypoint init1 = new Waypoint();
            init1.index = 0;
            init1.kind = -29;
            init1.flags = 0;
            init1.priority = 0;
            EventScheduler.addEvent(init1);

            Waypoint init2 = new Waypoint();
            init2.index = 0;
            init2.kind = -4;
            init2.flags = 0;
            init2.priority = 3;
            EventScheduler.addEvent(init2);

            Waypoint enqueue1 = new Waypoint();
            enqueue1.index = 0;
            enqueue1.next = 1;
            enqueue1.kind = -9;
            EventScheduler.addEvent(enqueue1);

            Waypoint mainLoop1 = new Waypoint();
            mainLoop1.index = 1;
            mainLoop1.next = 2;
            mainLoop1.kind = -7;
            mainLoop1.priority = 70;
            EventScheduler.addEvent(mainLoop1);

            // The first configuration closes at index 2 with -3 (flags 2, priority 0) and kind 31,
            // matching node 31.
            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 2;
            jumpToTerminal.kind = -3;
            jumpToTerminal.flags = 2;
            jumpToTerminal.priority = 0;
            EventScheduler.addEvent(jumpToTerminal);

            Waypoint jumpToTerminal2 = new Waypoint();
            jumpToTerminal2.index = 2;
            jumpToTerminal2.kind = 31;
            EventScheduler.addEvent(jumpToTerminal2);
        } else if (SymbolTable.nodes[29].category == 1
                && SymbolTable.nodes[28].category == 4) {
            Waypoint init3 = new Waypoint();
            init3.index = 0;
            init3.kind = -4;
            init3.flags = 3;
            init3.priority = 3;
            EventScheduler.addEvent(init3);

            // The second configuration adds a -4 step with flags 5 and priority 1 to the index 0
            // group. It then closes with -3 (flags 0) and kind 29.
            Waypoint init4 = new Waypoint();
            init4.index = 0;
            init4.kind = -4;
            init4.flags = 5;
            init4.priority = 1;
            EventScheduler.addEvent(init4);

            Waypoint init1 = new Waypoint();
            init1.index = 0;
            init1.kind = -29;
            init1.flags = 0;
            init1.priority = 0;
            EventScheduler.addEvent(init1);

            Waypoint init2 = new Waypoint();
            init2.index = 0;
            init2.kind = -4;
            init2.flags = 0;
            init2.priority = 3;
            EventScheduler.addEvent(init2);

            Waypoint enqueue1 = new Waypoint();
            enqueue1.index = 0;
            enqueue1.next = 1;
            enqueue1.kind = -9;
            EventScheduler.addEvent(enqueue1);

            Waypoint mainLoop1 = new Waypoint();
            mainLoop1.index = 1;
            mainLoop1.next = 2;
            mainLoop1.kind = -7;
            mainLoop1.priority = 68;
            EventScheduler.addEvent(mainLoop1);

            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 2;
            jumpToTerminal.kind = -3;
            jumpToTerminal.flags = 0;
            jumpToTerminal.priority = 0;
            EventScheduler.addEvent(jumpToTerminal);

            Waypoint jumpToTerminalState = new Waypoint();
            jumpToTerminalState.index = 2;
            jumpToTerminalState.kind = 29;
            EventScheduler.addEvent(jumpToTerminalState);
        } else if (SymbolTable.nodes[27].category == 1
                && SymbolTable.nodes[26].category == 4) {
            Waypoint init3 = new Waypoint();
            init3.index = 0;
            init3.kind = -4;
            init3.flags = 3;
            init3.priority = 3;
            EventScheduler.addEvent(init3);

            Waypoint init1 = new Waypoint();
            init1.index = 0;
            init1.kind = -29;
            init1.flags = 0;
            init1.priority = 0;
            EventScheduler.addEvent(init1);

            Waypoint init2 = new Waypoint();
            init2.index = 0;
            init2.kind = -4;
            init2.flags = 0;
            init2.priority = 3;
            EventScheduler.addEvent(init2);

            // The third configuration adds a -4 step with flags 4 and priority 3. Its chain runs 0
            // to 1 to 2 to 3 to 4, where index 2 holds a -20 step and a -6 step linking to 3. It
            // ends with -3 and flags -3, and no positive-kind step.
            Waypoint init4 = new Waypoint();
            init4.index = 0;
            init4.kind = -4;
            init4.flags = 4;
            init4.priority = 3;
            EventScheduler.addEvent(init4);

            Waypoint enqueue1 = new Waypoint();
            enqueue1.index = 0;
            enqueue1.next = 1;
            enqueue1.kind = -9;
            EventScheduler.addEvent(enqueue1);

            Waypoint mainLoop1 = new Waypoint();
            mainLoop1.index = 1;
            mainLoop1.next = 2;
            mainLoop1.kind = -7;
            mainLoop1.priority = 46;
            EventScheduler.addEvent(mainLoop1);

            Waypoint jumpToTerminal5 = new Waypoint();
            jumpToTerminal5.index = 2;
            jumpToTerminal5.kind = -20;
            EventScheduler.addEvent(jumpToTerminal5);

            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 2;
            jumpToTerminal.next = 3;
            jumpToTerminal.kind = -6;
            jumpToTerminal.priority = 5;
            EventScheduler.addEvent(jumpToTerminal);

            Waypoint jumpToTerminal2 = new Waypoint();
            jumpToTerminal2.index = 3;
            jumpToTerminal2.next = 4;
            jumpToTerminal2.kind = -7;
            jumpToTerminal2.priority = 47;
            EventScheduler.addEvent(jumpToTerminal2);

            Waypoint jumpToTerminal3 = new Waypoint();
            jumpToTerminal3.index = 4;
            jumpToTerminal3.kind = -3;
            jumpToTerminal3.flags = -3;
            jumpToTerminal3.priority = 0;
            EventScheduler.addEvent(jumpToTerminal3);
        } else if (SymbolTable.nodes[25].category == 1
                && SymbolTable.nodes[24].category == 4) {
            // The fourth configuration uses flags 2 on its first -4 step, where the others use 3.
            // It links 0 to 1. Index 1 holds two -13 steps without next, and a -4 step at index 3
            // links to 4 and then on to 5.
            Waypoint init3 = new Waypoint();
            init3.index = 0;
            init3.kind = -4;
            init3.flags = 2;
            init3.priority = 3;
            EventScheduler.addEvent(init3);

            Waypoint init1 = new Waypoint();
            init1.index = 0;
            init1.kind = -29;
            init1.flags = 0;
            init1.priority = 0;
            EventScheduler.addEvent(init1);

            Waypoint init2 = new Waypoint();
            init2.index = 0;
            init2.kind = -4;
            init2.flags = 0;
            init2.priority = 3;
            EventScheduler.addEvent(init2);

            Waypoint enqueue1 = new Waypoint();
            enqueue1.index = 0;
            enqueue1.next = 1;
            enqueue1.kind = -9;
            EventScheduler.addEvent(enqueue1);

            Waypoint dequeue1 = new Waypoint();
            dequeue1.index = 1;
            dequeue1.kind = -13;
            dequeue1.flags = 0;
            dequeue1.priority = 2;
            EventScheduler.addEvent(dequeue1);

            Waypoint dequeue2 = new Waypoint();
            dequeue2.index = 1;
            dequeue2.kind = -13;
            dequeue2.flags = 2;
            dequeue2.priority = 0;
            EventScheduler.addEvent(dequeue2);

            Waypoint mainLoop2 = new Waypoint();
            mainLoop2.index = 2;
            mainLoop2.kind = -29;
            mainLoop2.flags = 2;
            mainLoop2.priority = 0;
            EventScheduler.addEvent(mainLoop2);

            Waypoint mainLoop3 = new Waypoint();
            mainLoop3.index = 2;
            mainLoop3.kind = -4;
            mainLoop3.flags = 2;
            mainLoop3.priority = 3;
            EventScheduler.addEvent(mainLoop3);

            Waypoint mainLoop4 = new Waypoint();
            mainLoop4.index = 3;
            mainLoop4.kind = -29;
            mainLoop4.flags = 0;
            mainLoop4.priority = 0;
            EventScheduler.addEvent(mainLoop4);

            Waypoint mainLoop5 = new Waypoint();
            mainLoop5.index = 3;
            mainLoop5.next = 4;
            mainLoop5.kind = -4;
            mainLoop5.flags = 0;
            mainLoop5.priority = 3;
            EventScheduler.addEvent(mainLoop5);

            Waypoint mainLoop6 = new Waypoint();
            mainLoop6.index = 4;
            mainLoop6.next = 5;
            mainLoop6.kind = -7;
            mainLoop6.priority = 44;
            EventScheduler.addEvent(mainLoop6);

            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 5;
            jumpToTerminal.kind = -3;
            jumpToTerminal.flags = 0;
            jumpToTerminal.priority = 0;
            EventScheduler.addEvent(jumpToTerminal);

            // Index 5 closes the fourth configuration with -3, a -32 step with priority 12, and
            // kind 25, matching node 25.
            Waypoint jumpToTerminal2 = new Waypoint();
            jumpToTerminal2.index = 5;
            jumpToTerminal2.kind = -32;
            jumpToTerminal2.flags = 0;
            jumpToTerminal2.priority = 12;
            EventScheduler.addEvent(jumpToTerminal2);

            Waypoint jumpToTerminalState = new Waypoint();
            jumpToTerminalState.index = 5;
            jumpToTerminalState.kind = 25;
            EventScheduler.addEvent(jumpToTerminalState);
        }
    }

    // ═════════════════════════════════════════════════════════════════
    // State 29
    // ═════════════════════════════════════════════════════════════════

    /** buildState29Sequence: queues one step depending on nodes 26 and 25. */
    private static void buildState29Sequence() {
        // Exactly one step is queued either way, at index 1 with no next. A match queues -3 with
        // flags -1 and priority 31. Because the else arm always queues, this level never ends up
        // with an empty sequence.
        if (SymbolTable.nodes[26].category == 1
                && SymbolTable.nodes[25].category == 4) {
            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 1;
            jumpToTerminal.kind = -3;
            jumpToTerminal.flags = -1;
            jumpToTerminal.priority = 31;
            EventScheduler.addEvent(jumpToTerminal);
        } else {
            // Example: node 26 at category 1 but node 25 at category 2 lands here, giving a single
            // -7 step with priority 48.
            Waypoint enqueue1 = new Waypoint();
            enqueue1.index = 1;
            enqueue1.kind = -7;
            enqueue1.priority = 48;
            EventScheduler.addEvent(enqueue1);
        }
    }

    // ═════════════════════════════════════════════════════════════════
    // State 31
    // ═════════════════════════════════════════════════════════════════

    /** buildState31Sequence: queues steps when node 26 has category 1 and node types 0 to 3 are all 1. */
    private static void buildState31Sequence() {
        // Node 26 must be category 1 and scriptFlags 0 to 3 must each be exactly 1. A 0, or any
        // other value in any of the four, queues nothing. When matched, the links run 0 to 1, then
        // 2 through 6. The -13 step at index 1 sets no next, so 1 does not link to 2.
        if (SymbolTable.nodes[26].category == 1
                && SymbolTable.scriptFlags[0] == 1
                && SymbolTable.scriptFlags[1] == 1
                && SymbolTable.scriptFlags[2] == 1
                && SymbolTable.scriptFlags[3] == 1) {

            Waypoint initBase = new Waypoint();
            initBase.index = 0;
            initBase.next = 1;
            initBase.kind = -9;
            EventScheduler.addEvent(initBase);

            Waypoint updateNode = new Waypoint();
            updateNode.index = 1;
            updateNode.kind = -13;
            updateNode.flags = 0;
            // Value depends on Game.previousLevelId (32..35); other values leave it unset
            if (Game.previousLevelId == 32) {
                // Mapping: previous level 32 gives priority 0, 33 gives 3, 34 gives 2 and 35 gives
                // 1. For example, arriving here right after level 34 queues this -13 step with
                // priority 2.
                updateNode.priority = 0;
            } else if (Game.previousLevelId == 33) {
                updateNode.priority = 3;
            } else if (Game.previousLevelId == 34) {
                updateNode.priority = 2;
            } else if (Game.previousLevelId == 35) {
                updateNode.priority = 1;
            }
            // The step is queued whichever branch above ran, including when none of them ran.
            EventScheduler.addEvent(updateNode);

            Waypoint scopeExit = new Waypoint();
            scopeExit.index = 2;
            scopeExit.kind = -29;
            scopeExit.flags = 0;
            scopeExit.priority = 0;
            EventScheduler.addEvent(scopeExit);

            Waypoint scopeExit2 = new Waypoint();
            scopeExit2.index = 2;
            scopeExit2.next = 3;
            scopeExit2.kind = -4;
            scopeExit2.flags = 0;
            scopeExit2.priority = 3;
            EventScheduler.addEvent(scopeExit2);

            // This -21 step links 3 to 4 with priority 8.
            Waypoint newScope = new Waypoint();
            newScope.index = 3;
            newScope.next = 4;
            newScope.kind = -21;
            newScope.priority = 8;
            EventScheduler.addEvent(newScope);

            // This is the only kind -8 step in the class. It sets only index and next, linking 4
            // to 5.
            Waypoint parseNode = new Waypoint();
            parseNode.index = 4;
            parseNode.next = 5;
            parseNode.kind = -8;
            EventScheduler.addEvent(parseNode);

            Waypoint parseNode2 = new Waypoint();
            parseNode2.index = 5;
            parseNode2.next = 6;
            parseNode2.kind = -7;
            parseNode2.priority = 45;
            EventScheduler.addEvent(parseNode2);

            // The closing -3 step with flags 1 and priority 24 also ends level 42 and the middle
            // arm of level 44. Kind 26 at index 6 matches node 26.
            Waypoint finishParse = new Waypoint();
            finishParse.index = 6;
            finishParse.kind = -3;
            finishParse.flags = 1;
            finishParse.priority = 24;
            EventScheduler.addEvent(finishParse);

            Waypoint finishParse2 = new Waypoint();
            finishParse2.index = 6;
            finishParse2.kind = 26;
            EventScheduler.addEvent(finishParse2);
        }
    }

    // ═════════════════════════════════════════════════════════════════
    // State 32
    // ═════════════════════════════════════════════════════════════════

    /** buildState32Sequence: optional reset steps by node types 4 and 0, then the fixed steps. */
    private static void buildState32Sequence() {
        // Two independent gates apply. scriptFlags[4] at 0 adds four -4 steps (flags 1, 5, 2, 3),
        // and scriptFlags[0] at 0 adds two (flags 4, 6). Any non-zero value skips its group. All
        // optional steps are index 0 with priority 1. Example: [4] at 1 and [0] at 0 queue only
        // the flags 4 and 6 pair before the fixed steps.
        if (SymbolTable.scriptFlags[4] == 0) {
            Waypoint init3 = new Waypoint();
            init3.index = 0;
            init3.kind = -4;
            init3.flags = 1;
            init3.priority = 1;
            EventScheduler.addEvent(init3);

            Waypoint init2 = new Waypoint();
            init2.index = 0;
            init2.kind = -4;
            init2.flags = 5;
            init2.priority = 1;
            EventScheduler.addEvent(init2);

            Waypoint init1 = new Waypoint();
            init1.index = 0;
            init1.kind = -4;
            init1.flags = 2;
            init1.priority = 1;
            EventScheduler.addEvent(init1);

            Waypoint init3b = new Waypoint();
            init3b.index = 0;
            init3b.kind = -4;
            init3b.flags = 3;
            init3b.priority = 1;
            EventScheduler.addEvent(init3b);
        }
        if (SymbolTable.scriptFlags[0] == 0) {
            Waypoint init3 = new Waypoint();
            init3.index = 0;
            init3.kind = -4;
            init3.flags = 4;
            init3.priority = 1;
            EventScheduler.addEvent(init3);

            Waypoint init6 = new Waypoint();
            init6.index = 0;
            init6.kind = -4;
            init6.flags = 6;
            init6.priority = 1;
            EventScheduler.addEvent(init6);
        }

        // The fixed part is always queued. Index 1 and index 2 groups each contain one -33 step
        // and a -20 step, and none sets next. Level 34 repeats this fixed part step for step,
        // except for its -33 priorities.
        Waypoint openNest1 = new Waypoint();
        openNest1.index = 1;
        openNest1.kind = -4;
        openNest1.flags = 1;
        openNest1.priority = 0;
        EventScheduler.addEvent(openNest1);

        Waypoint openNest2 = new Waypoint();
        openNest2.index = 1;
        openNest2.kind = -4;
        openNest2.flags = 0;
        openNest2.priority = 3;
        EventScheduler.addEvent(openNest2);

        // Across levels 32 to 40, each -33 step's priority equals a scriptFlags index that gates
        // this builder's optional steps. Here 4 sits at index 1 and 0 at index 2. Together those
        // builders use the values 0 to 9 exactly once each.
        Waypoint openNest3 = new Waypoint();
        openNest3.index = 1;
        openNest3.kind = -33;
        openNest3.priority = 4;
        EventScheduler.addEvent(openNest3);

        Waypoint openNest4 = new Waypoint();
        openNest4.index = 1;
        openNest4.kind = -4;
        openNest4.flags = 5;
        openNest4.priority = 0;
        EventScheduler.addEvent(openNest4);

        // The -20 step comes in the middle of the index 1 group. The -4 steps with flags 2 and 3
        // are queued after it, so they follow it in the queue.
        Waypoint openNest5 = new Waypoint();
        openNest5.index = 1;
        openNest5.kind = -20;
        EventScheduler.addEvent(openNest5);

        Waypoint openNest10 = new Waypoint();
        openNest10.index = 1;
        openNest10.kind = -4;
        openNest10.flags = 2;
        openNest10.priority = 0;
        EventScheduler.addEvent(openNest10);

        Waypoint openNest11 = new Waypoint();
        openNest11.index = 1;
        openNest11.kind = -4;
        openNest11.flags = 3;
        openNest11.priority = 0;
        EventScheduler.addEvent(openNest11);

        // The index 2 group runs -4 (flags 4, priority 2), -4 (flags 0, priority 3), -33 with
        // priority 0, and -4 (flags 6), then ends with -20.
        Waypoint openNest6 = new Waypoint();
        openNest6.index = 2;
        openNest6.kind = -4;
        openNest6.flags = 4;
        openNest6.priority = 2;
        EventScheduler.addEvent(openNest6);

        Waypoint openNest7 = new Waypoint();
        openNest7.index = 2;
        openNest7.kind = -4;
        openNest7.flags = 0;
        openNest7.priority = 3;
        EventScheduler.addEvent(openNest7);

        Waypoint openNest8 = new Waypoint();
        openNest8.index = 2;
        openNest8.kind = -33;
        openNest8.priority = 0;
        EventScheduler.addEvent(openNest8);

        Waypoint openNest9 = new Waypoint();
        openNest9.index = 2;
        openNest9.kind = -4;
        openNest9.flags = 6;
        openNest9.priority = 0;
        EventScheduler.addEvent(openNest9);

        Waypoint openNest12 = new Waypoint();
        openNest12.index = 2;
        openNest12.kind = -20;
        EventScheduler.addEvent(openNest12);
    }

    // ═════════════════════════════════════════════════════════════════
    // State 33
    // ═════════════════════════════════════════════════════════════════

    /** buildState33Sequence: optional reset steps by node type 1, then the fixed steps. */
    private static void buildState33Sequence() {
        // There is a single gate: scriptFlags[1] at 0 adds two -4 steps with flags 1 and 2 at
        // index 0. Level 35 has the same shape, gated by scriptFlags[3] and differing only in its
        // -33 priority.
        if (SymbolTable.scriptFlags[1] == 0) {
            Waypoint enqueue = new Waypoint();
            enqueue.index = 0;
            enqueue.kind = -4;
            enqueue.flags = 1;
            enqueue.priority = 1;
            EventScheduler.addEvent(enqueue);

            Waypoint fetch = new Waypoint();
            fetch.index = 0;
            fetch.kind = -4;
            fetch.flags = 2;
            fetch.priority = 1;
            EventScheduler.addEvent(fetch);
        }
        // The names enqueue and deref are declared again after the if block. This compiles because
        // the earlier ones are scoped to that block, and hoisting those declarations out of the
        // block would clash.
        Waypoint enqueue = new Waypoint();
        enqueue.index = 1;
        enqueue.kind = -4;
        enqueue.flags = 1;
        enqueue.priority = 2;
        EventScheduler.addEvent(enqueue);

        Waypoint deref = new Waypoint();
        deref.index = 1;
        deref.kind = -4;
        deref.flags = 0;
        deref.priority = 3;
        EventScheduler.addEvent(deref);

        Waypoint addRef = new Waypoint();
        addRef.index = 1;
        addRef.kind = -33;
        // The -33 priority 1 matches scriptFlags[1], which gates the optional steps above. The
        // index 1 group ends with -4 (flags 2) and -20.
        addRef.priority = 1;
        EventScheduler.addEvent(addRef);

        Waypoint initScope = new Waypoint();
        initScope.index = 1;
        initScope.kind = -4;
        initScope.flags = 2;
        initScope.priority = 0;
        EventScheduler.addEvent(initScope);

        Waypoint initScope2 = new Waypoint();
        initScope2.index = 1;
        initScope2.kind = -20;
        EventScheduler.addEvent(initScope2);
    }

    // ═════════════════════════════════════════════════════════════════
    // State 34
    // ═════════════════════════════════════════════════════════════════

    /** buildState34Sequence: optional reset steps by node types 5 and 2, then the fixed steps. */
    private static void buildState34Sequence() {
        // The gates are scriptFlags[5] (four -4 steps with flags 1, 5, 2, 3) and scriptFlags[2]
        // (flags 4, 6), matching level 32's shape gated by [4] and [0]. Each gate is checked
        // independently, so both, either or neither group may be queued.
        if (SymbolTable.scriptFlags[5] == 0) {
            Waypoint enqueue = new Waypoint();
            enqueue.index = 0;
            enqueue.kind = -4;
            enqueue.flags = 1;
            enqueue.priority = 1;
            EventScheduler.addEvent(enqueue);

            Waypoint deref = new Waypoint();
            deref.index = 0;
            deref.kind = -4;
            deref.flags = 5;
            deref.priority = 1;
            EventScheduler.addEvent(deref);

            Waypoint addRef = new Waypoint();
            addRef.index = 0;
            addRef.kind = -4;
            addRef.flags = 2;
            addRef.priority = 1;
            EventScheduler.addEvent(addRef);

            Waypoint fetch = new Waypoint();
            fetch.index = 0;
            fetch.kind = -4;
            fetch.flags = 3;
            fetch.priority = 1;
            EventScheduler.addEvent(fetch);
        }
        if (SymbolTable.scriptFlags[2] == 0) {
            Waypoint enqueue = new Waypoint();
            enqueue.index = 0;
            enqueue.kind = -4;
            enqueue.flags = 4;
            enqueue.priority = 1;
            EventScheduler.addEvent(enqueue);

            Waypoint deref = new Waypoint();
            deref.index = 0;
            deref.kind = -4;
            deref.flags = 6;
            deref.priority = 1;
            EventScheduler.addEvent(deref);
        }
        Waypoint enqueue = new Waypoint();
        enqueue.index = 1;
        enqueue.kind = -4;
        enqueue.flags = 1;
        enqueue.priority = 0;
        EventScheduler.addEvent(enqueue);

        Waypoint deref = new Waypoint();
        deref.index = 1;
        deref.kind = -4;
        deref.flags = 0;
        deref.priority = 3;
        EventScheduler.addEvent(deref);

        Waypoint addRef = new Waypoint();
        addRef.index = 1;
        addRef.kind = -33;
        // The -33 priority here is 5, matching scriptFlags[5]. The rest of the index 1 group
        // equals level 32's, with -20 queued before the -4 steps with flags 2 and 3.
        addRef.priority = 5;
        EventScheduler.addEvent(addRef);

        Waypoint initScope = new Waypoint();
        initScope.index = 1;
        initScope.kind = -4;
        initScope.flags = 5;
        initScope.priority = 0;
        EventScheduler.addEvent(initScope);

        Waypoint initScope2 = new Waypoint();
        initScope2.index = 1;
        initScope2.kind = -20;
        EventScheduler.addEvent(initScope2);

        Waypoint processNode1 = new Waypoint();
        processNode1.index = 1;
        processNode1.kind = -4;
        processNode1.flags = 2;
        processNode1.priority = 0;
        EventScheduler.addEvent(processNode1);

        Waypoint processNode2 = new Waypoint();
        processNode2.index = 1;
        processNode2.kind = -4;
        processNode2.flags = 3;
        processNode2.priority = 0;
        EventScheduler.addEvent(processNode2);

        Waypoint deref2 = new Waypoint();
        deref2.index = 2;
        deref2.kind = -4;
        deref2.flags = 4;
        deref2.priority = 2;
        EventScheduler.addEvent(deref2);

        Waypoint init2 = new Waypoint();
        init2.index = 2;
        init2.kind = -4;
        init2.flags = 0;
        init2.priority = 3;
        EventScheduler.addEvent(init2);

        Waypoint block2 = new Waypoint();
        block2.index = 2;
        block2.kind = -33;
        // The index 2 group's -33 step takes priority 2, matching scriptFlags[2]. The group
        // otherwise copies level 32's index 2 group.
        block2.priority = 2;
        EventScheduler.addEvent(block2);

        Waypoint callTarget = new Waypoint();
        callTarget.index = 2;
        callTarget.kind = -4;
        callTarget.flags = 6;
        callTarget.priority = 0;
        EventScheduler.addEvent(callTarget);

        Waypoint callTarget2 = new Waypoint();
        callTarget2.index = 2;
        callTarget2.kind = -20;
        EventScheduler.addEvent(callTarget2);
    }

    // ═════════════════════════════════════════════════════════════════
    // State 35
    // ═════════════════════════════════════════════════════════════════

    /** buildState35Sequence: optional reset steps by node type 3, then the fixed steps. */
    private static void buildState35Sequence() {
        // scriptFlags[3] at 0 adds two -4 steps with flags 1 and 2 at index 0. Any other value
        // skips them, and the fixed index 1 group follows regardless.
        if (SymbolTable.scriptFlags[3] == 0) {
            Waypoint enqueue = new Waypoint();
            enqueue.index = 0;
            enqueue.kind = -4;
            enqueue.flags = 1;
            enqueue.priority = 1;
            EventScheduler.addEvent(enqueue);

            Waypoint deref = new Waypoint();
            deref.index = 0;
            deref.kind = -4;
            deref.flags = 2;
            deref.priority = 1;
            EventScheduler.addEvent(deref);
        }
        Waypoint enqueue = new Waypoint();
        enqueue.index = 1;
        enqueue.kind = -4;
        enqueue.flags = 1;
        enqueue.priority = 2;
        EventScheduler.addEvent(enqueue);

        Waypoint deref = new Waypoint();
        deref.index = 1;
        deref.kind = -4;
        deref.flags = 0;
        deref.priority = 3;
        EventScheduler.addEvent(deref);

        Waypoint addRef = new Waypoint();
        addRef.index = 1;
        addRef.kind = -33;
        // Priority 3 on this -33 step matches scriptFlags[3]. It is the only difference from level
        // 33's fixed steps.
        addRef.priority = 3;
        EventScheduler.addEvent(addRef);

        Waypoint initScope = new Waypoint();
        initScope.index = 1;
        initScope.kind = -4;
        initScope.flags = 2;
        initScope.priority = 0;
        EventScheduler.addEvent(initScope);

        Waypoint initScope2 = new Waypoint();
        initScope2.index = 1;
        initScope2.kind = -20;
        EventScheduler.addEvent(initScope2);
    }

    // ═════════════════════════════════════════════════════════════════
    // State 36
    // ═════════════════════════════════════════════════════════════════

    /** buildState36Sequence: optional reset steps by node type 6, then the fixed steps. */
    private static void buildState36Sequence() {
        // scriptFlags[6] at 0 adds three -4 steps with flags 1, 3 and 2 at index 0. Levels 37, 38
        // and 40 repeat this builder exactly, changing only the scriptFlags index and the -33
        // priority.
        if (SymbolTable.scriptFlags[6] == 0) {
            Waypoint enqueue = new Waypoint();
            enqueue.index = 0;
            enqueue.kind = -4;
            enqueue.flags = 1;
            enqueue.priority = 1;
            EventScheduler.addEvent(enqueue);

            Waypoint deref = new Waypoint();
            deref.index = 0;
            deref.kind = -4;
            deref.flags = 3;
            deref.priority = 1;
            EventScheduler.addEvent(deref);

            Waypoint addRef = new Waypoint();
            addRef.index = 0;
            addRef.kind = -4;
            addRef.flags = 2;
            addRef.priority = 1;
            EventScheduler.addEvent(addRef);
        }
        Waypoint enqueue = new Waypoint();
        enqueue.index = 1;
        enqueue.kind = -4;
        enqueue.flags = 1;
        enqueue.priority = 2;
        EventScheduler.addEvent(enqueue);

        Waypoint deref = new Waypoint();
        deref.index = 1;
        deref.kind = -4;
        deref.flags = 0;
        deref.priority = 3;
        EventScheduler.addEvent(deref);

        Waypoint addRef = new Waypoint();
        addRef.index = 1;
        addRef.kind = -33;
        // Priority 6 matches scriptFlags[6]. After the -20 step, a final -4 step with flags 2 and
        // priority 2 closes the index 1 group.
        addRef.priority = 6;
        EventScheduler.addEvent(addRef);

        Waypoint initScope = new Waypoint();
        initScope.index = 1;
        initScope.kind = -4;
        initScope.flags = 3;
        initScope.priority = 0;
        EventScheduler.addEvent(initScope);

        Waypoint initScope2 = new Waypoint();
        initScope2.index = 1;
        initScope2.kind = -20;
        EventScheduler.addEvent(initScope2);

        Waypoint processNode1 = new Waypoint();
        processNode1.index = 1;
        processNode1.kind = -4;
        processNode1.flags = 2;
        processNode1.priority = 2;
        EventScheduler.addEvent(processNode1);
    }

    // ═════════════════════════════════════════════════════════════════
    // State 37
    // ═════════════════════════════════════════════════════════════════

    /** buildState37Sequence: optional reset steps by node type 7, then the fixed steps. */
    private static void buildState37Sequence() {
        // scriptFlags[7] gates the three optional -4 steps. The rest matches level 36, apart from
        // the -33 priority below.
        if (SymbolTable.scriptFlags[7] == 0) {
            Waypoint enqueue = new Waypoint();
            enqueue.index = 0;
            enqueue.kind = -4;
            enqueue.flags = 1;
            enqueue.priority = 1;
            EventScheduler.addEvent(enqueue);

            Waypoint deref = new Waypoint();
            deref.index = 0;
            deref.kind = -4;
            deref.flags = 3;
            deref.priority = 1;
            EventScheduler.addEvent(deref);

            Waypoint addRef = new Waypoint();
            addRef.index = 0;
            addRef.kind = -4;
            addRef.flags = 2;
            addRef.priority = 1;
            EventScheduler.addEvent(addRef);
        }
        Waypoint processNode1 = new Waypoint();
        processNode1.index = 1;
        processNode1.kind = -4;
        processNode1.flags = 1;
        processNode1.priority = 2;
        EventScheduler.addEvent(processNode1);

        Waypoint deref = new Waypoint();
        deref.index = 1;
        deref.kind = -4;
        deref.flags = 0;
        deref.priority = 3;
        EventScheduler.addEvent(deref);

        Waypoint processNode2 = new Waypoint();
        processNode2.index = 1;
        processNode2.kind = -33;
        // Priority 7 on this -33 step matches scriptFlags[7], the gate of this builder.
        processNode2.priority = 7;
        EventScheduler.addEvent(processNode2);

        Waypoint initScope = new Waypoint();
        initScope.index = 1;
        initScope.kind = -4;
        initScope.flags = 3;
        initScope.priority = 0;
        EventScheduler.addEvent(initScope);

        Waypoint initScope2 = new Waypoint();
        initScope2.index = 1;
        initScope2.kind = -20;
        EventScheduler.addEvent(initScope2);

        Waypoint processNode3 = new Waypoint();
        processNode3.index = 1;
        processNode3.kind = -4;
        processNode3.flags = 2;
        processNode3.priority = 2;
        EventScheduler.addEvent(processNode3);
    }

    // ═════════════════════════════════════════════════════════════════
    // State 38
    // ═════════════════════════════════════════════════════════════════

    /** buildState38Sequence: optional reset steps by node type 8, then the fixed steps. */
    private static void buildState38Sequence() {
        // scriptFlags[8] gates the optional steps. Otherwise the builder has the same shape as
        // levels 36, 37 and 40.
        if (SymbolTable.scriptFlags[8] == 0) {
            Waypoint enqueue = new Waypoint();
            enqueue.index = 0;
            enqueue.kind = -4;
            enqueue.flags = 1;
            enqueue.priority = 1;
            EventScheduler.addEvent(enqueue);

            Waypoint deref = new Waypoint();
            deref.index = 0;
            deref.kind = -4;
            deref.flags = 3;
            deref.priority = 1;
            EventScheduler.addEvent(deref);

            Waypoint addRef = new Waypoint();
            addRef.index = 0;
            addRef.kind = -4;
            addRef.flags = 2;
            addRef.priority = 1;
            EventScheduler.addEvent(addRef);
        }
        Waypoint processNode1 = new Waypoint();
        processNode1.index = 1;
        processNode1.kind = -4;
        processNode1.flags = 1;
        processNode1.priority = 2;
        EventScheduler.addEvent(processNode1);

        Waypoint deref = new Waypoint();
        deref.index = 1;
        deref.kind = -4;
        deref.flags = 0;
        deref.priority = 3;
        EventScheduler.addEvent(deref);

        Waypoint addRef = new Waypoint();
        addRef.index = 1;
        addRef.kind = -33;
        // Priority 8 matches scriptFlags[8].
        addRef.priority = 8;
        EventScheduler.addEvent(addRef);

        Waypoint initScope = new Waypoint();
        initScope.index = 1;
        initScope.kind = -4;
        initScope.flags = 3;
        initScope.priority = 0;
        EventScheduler.addEvent(initScope);

        Waypoint initScope2 = new Waypoint();
        initScope2.index = 1;
        initScope2.kind = -20;
        EventScheduler.addEvent(initScope2);

        Waypoint processNode2 = new Waypoint();
        processNode2.index = 1;
        processNode2.kind = -4;
        processNode2.flags = 2;
        processNode2.priority = 2;
        EventScheduler.addEvent(processNode2);
    }

    // ═════════════════════════════════════════════════════════════════
    // State 40
    // ═════════════════════════════════════════════════════════════════

    /** buildState40Sequence: optional reset steps by node type 9, then the fixed steps. */
    private static void buildState40Sequence() {
        // scriptFlags[9] gates the optional steps, the highest scriptFlags index read in this
        // class.
        if (SymbolTable.scriptFlags[9] == 0) {
            Waypoint enqueue = new Waypoint();
            enqueue.index = 0;
            enqueue.kind = -4;
            enqueue.flags = 1;
            enqueue.priority = 1;
            EventScheduler.addEvent(enqueue);

            Waypoint deref = new Waypoint();
            deref.index = 0;
            deref.kind = -4;
            deref.flags = 3;
            deref.priority = 1;
            EventScheduler.addEvent(deref);

            Waypoint addRef = new Waypoint();
            addRef.index = 0;
            addRef.kind = -4;
            addRef.flags = 2;
            addRef.priority = 1;
            EventScheduler.addEvent(addRef);
        }
        Waypoint processNode1 = new Waypoint();
        processNode1.index = 1;
        processNode1.kind = -4;
        processNode1.flags = 1;
        processNode1.priority = 2;
        EventScheduler.addEvent(processNode1);

        Waypoint deref = new Waypoint();
        deref.index = 1;
        deref.kind = -4;
        deref.flags = 0;
        deref.priority = 3;
        EventScheduler.addEvent(deref);

        Waypoint addRef = new Waypoint();
        addRef.index = 1;
        addRef.kind = -33;
        // Priority 9 matches scriptFlags[9] and completes the run of -33 priorities 0 to 9 across
        // levels 32 to 40.
        addRef.priority = 9;
        EventScheduler.addEvent(addRef);

        Waypoint initScope = new Waypoint();
        initScope.index = 1;
        initScope.kind = -4;
        initScope.flags = 3;
        initScope.priority = 0;
        EventScheduler.addEvent(initScope);

        Waypoint initScope2 = new Waypoint();
        initScope2.index = 1;
        initScope2.kind = -20;
        EventScheduler.addEvent(initScope2);

        Waypoint processNode2 = new Waypoint();
        processNode2.index = 1;
        processNode2.kind = -4;
        processNode2.flags = 2;
        processNode2.priority = 2;
        EventScheduler.addEvent(processNode2);
    }

    // ═════════════════════════════════════════════════════════════════
    // State 42
    // ═════════════════════════════════════════════════════════════════

    /** buildState42Sequence: queues steps when node 28 has category 1 and node 27 category 4. */
    private static void buildState42Sequence() {
        if (SymbolTable.nodes[28].category == 1
                && SymbolTable.nodes[27].category == 4) {
            // Queue order differs from index order here. The -9 step at index -2 links to 5, and
            // the index 5 -13 step is queued second, before indexes 1 to 4. The links run -2 to 5,
            // 1 to 2 and 3 to 4.
            Waypoint enqueue = new Waypoint();
            enqueue.index = -2;
            enqueue.next = 5;
            enqueue.kind = -9;
            EventScheduler.addEvent(enqueue);

            Waypoint processNode1 = new Waypoint();
            processNode1.index = 5;
            processNode1.kind = -13;
            processNode1.flags = 0;
            processNode1.priority = 0;
            EventScheduler.addEvent(processNode1);

            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 1;
            jumpToTerminal.next = 2;
            jumpToTerminal.kind = -29;
            jumpToTerminal.flags = 0;
            jumpToTerminal.priority = 2;
            EventScheduler.addEvent(jumpToTerminal);

            Waypoint processNode2 = new Waypoint();
            processNode2.index = 1;
            processNode2.kind = -4;
            processNode2.flags = 0;
            processNode2.priority = 3;
            EventScheduler.addEvent(processNode2);

            Waypoint processNode3 = new Waypoint();
            processNode3.index = 2;
            processNode3.kind = -13;
            processNode3.flags = 1;
            processNode3.priority = 1;
            EventScheduler.addEvent(processNode3);

            Waypoint processNode4 = new Waypoint();
            processNode4.index = 3;
            processNode4.kind = -4;
            processNode4.flags = 1;
            processNode4.priority = 3;
            EventScheduler.addEvent(processNode4);

            Waypoint jumpToTerminal2 = new Waypoint();
            jumpToTerminal2.index = 3;
            jumpToTerminal2.next = 4;
            jumpToTerminal2.kind = -7;
            // Priority 67 on this -7 step is also used by level 0's node 29/28 configuration.
            jumpToTerminal2.priority = 67;
            EventScheduler.addEvent(jumpToTerminal2);

            Waypoint dequeue = new Waypoint();
            dequeue.index = 4;
            // Kind 28 matches node 28 and is queued before the closing -3 step of the same index,
            // the reverse of the order used in levels 19, 23, 24, 31 and 45.
            dequeue.kind = 28;
            EventScheduler.addEvent(dequeue);

            Waypoint dequeue2 = new Waypoint();
            dequeue2.index = 4;
            dequeue2.kind = -3;
            dequeue2.flags = 1;
            dequeue2.priority = 24;
            EventScheduler.addEvent(dequeue2);
        }
    }

    // ═════════════════════════════════════════════════════════════════
    // State 44
    // ═════════════════════════════════════════════════════════════════

    /** buildState44Sequence: queues one of three sequences depending on nodes 31 and 30. */
    private static void buildState44Sequence() {
        // Three arms apply, and each always queues something. Node 31 at category 4 takes the
        // first arm regardless of node 30. The second needs node 31 at 1 and node 30 at 4.
        // Everything else falls to the last arm, for example node 31 at 1 with node 30 at 1.
        if (SymbolTable.nodes[31].category == 4) {
            Waypoint processNode1 = new Waypoint();
            processNode1.index = 0;
            processNode1.kind = -4;
            processNode1.flags = 1;
            processNode1.priority = 1;
            EventScheduler.addEvent(processNode1);

            Waypoint processNode2 = new Waypoint();
            processNode2.index = 0;
            processNode2.kind = -4;
            processNode2.flags = 2;
            processNode2.priority = 3;
            EventScheduler.addEvent(processNode2);

            // The first arm ends with a stand-alone -21 step at index 1 with priority 12 and no
            // link from index 0.
            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 1;
            jumpToTerminal.kind = -21;
            jumpToTerminal.priority = 12;
            EventScheduler.addEvent(jumpToTerminal);
        } else if (SymbolTable.nodes[31].category == 1
                && SymbolTable.nodes[30].category == 4) {
            Waypoint processNode1 = new Waypoint();
            processNode1.index = 0;
            processNode1.kind = -4;
            processNode1.flags = 1;
            processNode1.priority = 2;
            EventScheduler.addEvent(processNode1);

            Waypoint processNode2 = new Waypoint();
            processNode2.index = 0;
            processNode2.kind = -29;
            processNode2.flags = 0;
            processNode2.priority = 0;
            EventScheduler.addEvent(processNode2);

            Waypoint processNode3 = new Waypoint();
            processNode3.index = 0;
            processNode3.kind = -4;
            processNode3.flags = 0;
            processNode3.priority = 3;
            EventScheduler.addEvent(processNode3);

            // The -6 step links index 0 to 2. The -9 step beside it sets no next. Index 2's -7
            // step (priority 69) links to 3, where -3 with flags 1 and priority 24 ends the arm.
            Waypoint processNode4 = new Waypoint();
            processNode4.index = 0;
            processNode4.next = 2;
            processNode4.kind = -6;
            processNode4.priority = 20;
            EventScheduler.addEvent(processNode4);

            Waypoint processNode5 = new Waypoint();
            processNode5.index = 0;
            processNode5.kind = -9;
            EventScheduler.addEvent(processNode5);

            Waypoint jumpToTerminal = new Waypoint();
            jumpToTerminal.index = 2;
            jumpToTerminal.next = 3;
            jumpToTerminal.kind = -7;
            jumpToTerminal.priority = 69;
            EventScheduler.addEvent(jumpToTerminal);

            Waypoint dequeue = new Waypoint();
            dequeue.index = 3;
            dequeue.kind = -3;
            dequeue.flags = 1;
            dequeue.priority = 24;
            EventScheduler.addEvent(dequeue);
        } else {
            // The last arm queues a -4 step (flags 1, priority 0) at index 0 and a -3 step (flags
            // 0, priority 45) at index 1, with no link between them.
            Waypoint processNode1 = new Waypoint();
            processNode1.index = 0;
            processNode1.kind = -4;
            processNode1.flags = 1;
            processNode1.priority = 0;
            EventScheduler.addEvent(processNode1);

            Waypoint dequeue = new Waypoint();
            dequeue.index = 1;
            dequeue.kind = -3;
            dequeue.flags = 0;
            dequeue.priority = 45;
            EventScheduler.addEvent(dequeue);
        }
    }

    // ═════════════════════════════════════════════════════════════════
    // State 45
    // ═════════════════════════════════════════════════════════════════

    /** buildState45Sequence: fixed two-step sequence. */
    private static void buildState45Sequence() {
        // There are no conditions. Both steps sit at index -2 with no next: -3 with flags 1 and
        // priority 44, then kind 30.
        Waypoint dequeue1 = new Waypoint();
        dequeue1.index = -2;
        dequeue1.kind = -3;
        dequeue1.flags = 1;
        dequeue1.priority = 44;
        EventScheduler.addEvent(dequeue1);

        Waypoint dequeue2 = new Waypoint();
        dequeue2.index = -2;
        dequeue2.kind = 30;
        EventScheduler.addEvent(dequeue2);
    }

    // ═════════════════════════════════════════════════════════════════
    // State 51
    // ═════════════════════════════════════════════════════════════════

    /** buildState51Sequence: fixed two-step sequence. */
    private static void buildState51Sequence() {
        // There is no index 0 step. The -7 step at index 1 (priority 71) links to 2, where -3 with
        // flags -1 and priority 52 closes the sequence.
        Waypoint dequeue = new Waypoint();
        dequeue.index = 1;
        dequeue.next = 2;
        dequeue.kind = -7;
        dequeue.priority = 71;
        EventScheduler.addEvent(dequeue);

        Waypoint dequeue2 = new Waypoint();
        dequeue2.index = 2;
        dequeue2.kind = -3;
        dequeue2.flags = -1;
        dequeue2.priority = 52;
        EventScheduler.addEvent(dequeue2);
    }

    // ═════════════════════════════════════════════════════════════════
    // State 55
    // ═════════════════════════════════════════════════════════════════

    /** buildState55Sequence: fixed four-step sequence. */
    private static void buildState55Sequence() {
        // Index 0 holds the -29 (flags 0, priority 0) and -4 (flags 0, priority 3) pair that opens
        // several builders, plus a -7 step with priority 72 and no next. Index 1 holds -3 with
        // flags 0 and priority 56.
        Waypoint dequeue = new Waypoint();
        dequeue.index = 0;
        dequeue.kind = -29;
        dequeue.flags = 0;
        dequeue.priority = 0;
        EventScheduler.addEvent(dequeue);

        Waypoint dequeue2 = new Waypoint();
        dequeue2.index = 0;
        dequeue2.kind = -4;
        dequeue2.flags = 0;
        dequeue2.priority = 3;
        EventScheduler.addEvent(dequeue2);

        Waypoint dequeue3 = new Waypoint();
        dequeue3.index = 0;
        dequeue3.kind = -7;
        dequeue3.priority = 72;
        EventScheduler.addEvent(dequeue3);

        Waypoint dequeue4 = new Waypoint();
        dequeue4.index = 1;
        dequeue4.kind = -3;
        dequeue4.flags = 0;
        dequeue4.priority = 56;
        EventScheduler.addEvent(dequeue4);
    }

    // ═════════════════════════════════════════════════════════════════
    // State 56
    // ═════════════════════════════════════════════════════════════════

    /** buildState56Sequence: fixed multi-step sequence. */
    private static void buildState56Sequence() {
        // The links run 0 to 1 to 2, then 3 to 4 to 5 to 6 to 7. The -13 step at index 2 sets no
        // next, so nothing links 2 to 3. The -7 priorities are 73, 74, 76 and 77.
        Waypoint dequeue = new Waypoint();
        dequeue.index = 0;
        dequeue.kind = -29;
        dequeue.flags = 0;
        dequeue.priority = 0;
        EventScheduler.addEvent(dequeue);

        Waypoint dequeue2 = new Waypoint();
        dequeue2.index = 0;
        dequeue2.kind = -4;
        dequeue2.flags = 0;
        dequeue2.priority = 3;
        EventScheduler.addEvent(dequeue2);

        Waypoint dequeue3 = new Waypoint();
        dequeue3.index = 0;
        dequeue3.next = 1;
        dequeue3.kind = -9;
        EventScheduler.addEvent(dequeue3);

        Waypoint dequeue4 = new Waypoint();
        dequeue4.index = 1;
        dequeue4.next = 2;
        dequeue4.kind = -7;
        dequeue4.priority = 73;
        EventScheduler.addEvent(dequeue4);

        Waypoint dequeue5 = new Waypoint();
        dequeue5.index = 2;
        dequeue5.kind = -13;
        dequeue5.flags = 1;
        dequeue5.priority = 0;
        EventScheduler.addEvent(dequeue5);

        Waypoint dequeue6 = new Waypoint();
        dequeue6.index = 3;
        dequeue6.kind = -29;
        dequeue6.flags = 1;
        dequeue6.priority = 0;
        EventScheduler.addEvent(dequeue6);

        Waypoint dequeue7 = new Waypoint();
        dequeue7.index = 3;
        dequeue7.kind = -4;
        dequeue7.flags = 1;
        dequeue7.priority = 3;
        EventScheduler.addEvent(dequeue7);

        Waypoint dequeue8 = new Waypoint();
        dequeue8.index = 3;
        dequeue8.next = 4;
        dequeue8.kind = -7;
        dequeue8.priority = 74;
        EventScheduler.addEvent(dequeue8);

        Waypoint dequeue9 = new Waypoint();
        dequeue9.index = 4;
        dequeue9.kind = -29;
        dequeue9.flags = 1;
        dequeue9.priority = 2;
        EventScheduler.addEvent(dequeue9);

        Waypoint dequeue10 = new Waypoint();
        dequeue10.index = 4;
        dequeue10.next = 5;
        dequeue10.kind = -7;
        dequeue10.priority = 76;
        EventScheduler.addEvent(dequeue10);

        Waypoint dequeue11 = new Waypoint();
        dequeue11.index = 5;
        dequeue11.kind = -29;
        dequeue11.flags = 1;
        dequeue11.priority = 0;
        EventScheduler.addEvent(dequeue11);

        Waypoint dequeue12 = new Waypoint();
        dequeue12.index = 5;
        dequeue12.next = 6;
        dequeue12.kind = -7;
        dequeue12.priority = 77;
        EventScheduler.addEvent(dequeue12);

        // At index 6 the -6 step links to 7 with priority 1. It is queued before the two -4 steps
        // of the same index, which carry flags 1 and 3.
        Waypoint dequeue13 = new Waypoint();
        dequeue13.index = 6;
        dequeue13.next = 7;
        dequeue13.kind = -6;
        dequeue13.priority = 1;
        EventScheduler.addEvent(dequeue13);

        Waypoint dequeue14 = new Waypoint();
        dequeue14.index = 6;
        dequeue14.kind = -4;
        dequeue14.flags = 1;
        dequeue14.priority = 2;
        EventScheduler.addEvent(dequeue14);

        Waypoint dequeue15 = new Waypoint();
        dequeue15.index = 6;
        dequeue15.kind = -4;
        dequeue15.flags = 3;
        dequeue15.priority = 8;
        EventScheduler.addEvent(dequeue15);

        // Kind -2 at index 7 closes the sequence. It is the only kind -2 step in the class and
        // sets no other field.
        Waypoint dequeue16 = new Waypoint();
        dequeue16.index = 7;
        dequeue16.kind = -2;
        EventScheduler.addEvent(dequeue16);
    }
}
