/*
 * Runs a MIDP canvas as a frame-driven state machine for the front-end screens and hands control
 * to a Game object once play starts. A thread in run() repaints about every 62 ms. Each paint
 * forwards buffered key events, then calls the old screen's leave handler, the new screen's init
 * handler and the current screen's update handler, and finally its draw handler. Any code switches
 * screens by writing latestState, and the switch takes effect on the next paint. Many screens
 * share stateTimer as a transition counter; they also share the static image-slot ids and the save
 * bytes kept in RecordStorage records 1 to 3.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Each state code dispatches to handlers named after it: -2 Splash, -3 SoundPrompt, -4 Loading, -5
 * Title, -6 MainMenu, -7 Game, -8 ExitConfirm, -9 Exit, -10 Pause, -11 RecordList, 1 Help, 2
 * Settings and 4 About. Any other code has no handlers and draws nothing.
 */
public class GameCanvas extends Canvas implements Runnable
{

    /**
     * Builds the fonts and text metrics, starts loading music slot 0, acquires the select-key
     * image and measures the popup text. It then calls resume(), so run() will loop once a thread
     * starts it.
     */
    public GameCanvas(Main main, Display display1)
    {
        display = display1;
        midlet = main;
        // currentState -1 matches no screen, so the first changeState() sees latestState -2 as a
        // change and runs initSplash().
        currentState = -1;
        latestState = -2;
        previousState = currentState;
        releasedKeyCount = 0;
        releasedKeys = new int[5];
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fontHeight = font.getHeight();
        // Rows are at least 20 pixels high. With a 16-pixel font, lineHeight = max(20, 18) = 20
        // and textBaseline = ((20 - 16) >> 1) + 2 = 4, because the subtraction binds before the
        // shift.
        lineHeight = (byte)Math.max(20, fontHeight + 2);
        textBaseline = (lineHeight - font.getHeight() >> 1) + 2;
        imageCache = new ImageCache();
        gameStarted = false;
        textLayout = new ColoredTextLayout();
        textLayout.setTagValue(0, FrontScreenTexts.keyNames[20]);
        textLayout.setTagValue(1, FrontScreenTexts.keyNames[21]);
        textLayout.setFont(font);
        musicState = 0;
        musicId = 1;
        midi = new MidiPlayer();
        // musicState becomes 2 only when the load succeeds; setSound uses the same value after
        // pausing, so setSound(1) can start the music later.
        if(midi.load(0, musicId))
            musicState = 2;
        selectedIndex = 0;
        menuSpacing = 8;
        menuItemHeight = 13;
        // The shift binds after the subtraction: 240 - ((8 + 4) * 10 - 2) = 122, and 122 >> 1 =
        // 61.
        menuY = 240 - ((menuSpacing + 4) * 10 - 2) >> 1;
        setFullScreenMode(true);
        selectKeyId = ImageCache.acquire("ok");
        imageCache.loadImages(selectKeyId);
        yesWidth = font.stringWidth("\u662f") + 2;
        noWidth = font.stringWidth("\u5426") + 2;
        buttonHeight = font.getHeight() + 2;
        fastMode = false;
        sms = new SmsMsg();
        smsRequest = -1;
        popupWidth = 0;
        // popupWidth ends as the widest record text plus 32. This leaves room for the cursor icon
        // at offset 16 and for the text that drawRecordList centres after offset 24.
        for(int i = FrontScreenTexts.recordTexts.length - 1; i >= 0; i--)
            popupWidth = Math.max(popupWidth, font.stringWidth(FrontScreenTexts.recordTexts[i]));

        popupWidth += 32;
        random = new Random();
        runtime = Runtime.getRuntime();
        resume();
    }

    public void quit()
    {
        game.destroy();
        game = null;
        imageCache.clear();
    }

    public void resume()
    {
        running = true;
        paused = false;
    }

    public void stop()
    {
        running = false;
    }

    protected void hideNotify()
    {
        paused = true;
        if(soundOn)
            setSound((byte)2);
        if(gameStarted)
        {
            game.heldDirections = 0;
            Game.altMode = false;
            playTime += lastTime - sessionStart;
            if(game.state == 41)
                latestState = -10;
        }
    }

    protected void showNotify()
    {
        paused = false;
        interrupted = false;
        if(gameStarted)
            sessionStart = lastTime;
    }

    public void run()
    {
        // Loops until stop() clears running; while paused it keeps looping without repainting or
        // sleeping. After the loop it asks the MIDlet to destroy itself, so stop() is the normal
        // way out.
        do
        {
            if(!running)
                break;
            if(!paused)
            {
                frameStart = System.currentTimeMillis();
                // Every tenth frame the mean of the collected intervals goes into
                // averageFrameTime. frameCounter is advanced by updateState during the repaint
                // below.
                if(frameCounter % 10 == 0 && frameSamples > 0)
                {
                    averageFrameTime = frameTimeSum / frameSamples;
                    frameTimeSum = 0L;
                    frameSamples = 0;
                }
                // Only positive gaps since the previous frame are counted. lastTime also serves as
                // the clock for playTime and for the saved timestamps.
                if(frameStart - lastTime > 0L)
                {
                    frameTimeSum += frameStart - lastTime;
                    frameSamples++;
                }
                lastTime = frameStart;
                // serviceRepaints waits for paint to finish, so all state logic runs inside the
                // paint callback, one step per loop pass.
                repaint();
                serviceRepaints();
                if(!fastMode)
                {
                    // Busy-yields until 52 ms have passed since frameStart, then sleeps 10 ms
                    // more, so a frame takes at least about 62 ms. fastMode, set while loading,
                    // skips both waits.
                    for(; System.currentTimeMillis() - frameStart < 52L; Thread.yield());
                    try
                    {
                        Thread.sleep(10L);
                    }
                    catch(Exception e) { }
                }
            }
        } while(true);
        midlet.destroyApp(true);
    }

    public void changeState()
    {
        // Runs on every call while the requested state is the game and a game has started, before
        // the equality test below. The game therefore applies its pending mode even when no screen
        // switch happens.
        if(latestState == -7 && gameStarted)
            game.applyNextMode();
        if(latestState == currentState)
            return;
        // Leaving the game drops held directions and the alternate mode, so they are not still
        // active on return.
        if(currentState == -7)
        {
            game.heldDirections = 0;
            Game.altMode = false;
        }
        // Every switch restarts frameCounter, which drives the title blink and the frame-time
        // sampling.
        frameCounter = 0;
        switch(latestState)
        {
        case -11: 
            initRecordList();
            break;

        case -10: 
            initPause();
            break;

        case -9: 
            initExit();
            break;

        case -8: 
            initExitConfirm();
            break;

        case -7: 
            initGame();
            break;

        case -6: 
            initMainMenu();
            break;

        case -5: 
            initTitle();
            break;

        case -4: 
            initLoading();
            break;

        case -3: 
            initSoundPrompt();
            break;

        case -2: 
            initSplash();
            break;

        case 1: // '\001'
            initHelp();
            break;

        case 2: // '\002'
            initSettings();
            break;

        case 4: // '\004'
            initAbout();
            break;

        default:
            break;
        }
        // previousState keeps the screen being left; keyPause sends latestState back to it.
        previousState = currentState;
        currentState = latestState;
    }

    public void updateState()
    {
        // Counts 0 through 2520 and then wraps to 0.
        if(frameCounter < 2520)
            frameCounter++;
        else
            frameCounter = 0;
        switch(currentState)
        {
        case -11: 
            updateRecordList();
            break;

        case -10: 
            updatePause();
            break;

        case -9: 
            updateExit();
            break;

        case -8: 
            updateExitConfirm();
            break;

        case -7: 
            updateGame();
            break;

        case -6: 
            updateMainMenu();
            break;

        case -5: 
            updateTitle();
            break;

        case -4: 
            updateLoading();
            break;

        case -3: 
            updateSoundPrompt();
            break;

        case -2: 
            updateSplash();
            break;

        case 1: // '\001'
            updateHelp();
            break;

        case 2: // '\002'
            updateSettings();
            break;

        case 4: // '\004'
            updateAbout();
            break;

        default:
            break;
        }
    }

    protected void paint(Graphics g)
    {
        // While an SMS request is pending, key handling and state changes are skipped. The
        // countdown drops by one per frame, and the game's endSms() runs once it reaches 0, or
        // earlier when sending has finished or stopped.
        if(smsRequest != -1)
        {
            // while a message is being sent only the game's waiting logic runs
            SmsMsg.countdown--;
            if(SmsMsg.countdown != 0)
            {
                if(SmsMsg.finished || !sms.isSending())
                    game.endSms();
            } else
            {
                game.endSms();
            }
        } else
        {
            // The order matters. Keys act on the current screen first and may set latestState; the
            // old screen is then left and the new one initialised and updated in the same frame,
            // so its first draw already follows an update.
            handleKeys();
            leaveState();
            changeState();
            updateState();
        }
        // MIDP setColor ignores the top byte, so this is black. The two fills blank any area right
        // of x 240 and below y 320 when the display is larger than the 240x320 layout.
        g.setColor(0xff000000);
        g.fillRect(240, 0, getWidth() - 240, getHeight());
        g.fillRect(0, 320, getWidth(), getHeight() - 320);
        switch(currentState)
        {
        case -11: 
            drawRecordList(g);
            break;

        case -10: 
            drawPause(g);
            break;

        case -9: 
            drawExit(g);
            break;

        case -8: 
            drawExitConfirm(g);
            break;

        case -7: 
            drawGame(g);
            break;

        case -6: 
            drawMainMenu(g);
            break;

        case -5: 
            drawTitle(g);
            break;

        case -4: 
            drawLoading(g);
            break;

        case -3: 
            drawSoundPrompt(g);
            break;

        case -2: 
            drawSplash(g);
            break;

        case 1: // '\001'
            drawHelp(g);
            break;

        case 2: // '\002'
            drawSettings(g);
            break;

        case 4: // '\004'
            drawAbout(g);
            break;

        default:
            break;
        }
        // The overlay shows the countdown divided by 10, so its number drops once every ten
        // frames.
        if(SmsMsg.countdown > 0)
            GraphicsUtil.drawMessage(g, "\u77ed\u4fe1\u53d1\u9001\u4e2d\uff1a" + SmsMsg.countdown / 10);
    }

    public void leaveState()
    {
        // Nothing is torn down unless a switch is pending. Exit (-9), Help, Settings and About
        // have no leave handler.
        if(latestState == currentState)
            return;
        switch(currentState)
        {
        case -11: 
            leaveRecordList();
            break;

        case -10: 
            leavePause();
            break;

        case -8: 
            leaveExitConfirm();
            break;

        case -7: 
            leaveGame();
            break;

        case -6: 
            leaveMainMenu();
            break;

        case -5: 
            leaveTitle();
            break;

        case -4: 
            leaveLoading();
            break;

        case -3: 
            leaveSoundPrompt();
            break;

        case -2: 
            leaveSplash();
            break;

        default:
            break;
        }
    }

    public void keyPressed(int keyCode)
    {
        // Only the last mapped press per frame is kept, and presses are ignored while an SMS
        // countdown runs. handleKeys consumes the press and resets it to -1.
        if(SmsMsg.countdown == 0)
            pressedKey = KeyMapper.mapKeyCode(keyCode);
    }

    public void keyReleased(int keyCode)
    {
        // Up to five releases are queued per frame; further releases in that frame are dropped.
        if(releasedKeyCount < 5)
            releasedKeys[releasedKeyCount++] = KeyMapper.mapKeyCode(keyCode);
    }

    public void handleKeys()
    {
        keyIndex = 0;
        // Only the game state receives release events, and Loading (-4) and Exit (-9) get no key
        // handler. The buffers are cleared afterwards whatever the state, so a key pressed on one
        // screen never reaches the next.
        switch(currentState)
        {
        case -11: 
            if(pressedKey > -1)
                keyRecordList(pressedKey);
            break;

        case -10: 
            if(pressedKey > -1)
                keyPause(pressedKey);
            break;

        case -8: 
            if(pressedKey > -1)
                keyExitConfirm(pressedKey);
            break;

        case -7: 
            if(pressedKey > -1)
                keyGame(pressedKey);
            while(keyIndex < releasedKeyCount)
                keyReleasedGame(releasedKeys[keyIndex++]);
            break;

        case -6: 
            if(pressedKey > -1)
                keyMainMenu(pressedKey);
            break;

        case -5: 
            if(pressedKey > -1)
                keyTitle(pressedKey);
            break;

        case -3: 
            if(pressedKey > -1)
                keySoundPrompt(pressedKey);
            break;

        case -2: 
            if(pressedKey > -1)
                keySplash(pressedKey);
            break;

        case 1: // '\001'
            if(pressedKey > -1)
                keyHelp(pressedKey);
            break;

        case 2: // '\002'
            if(pressedKey > -1)
                keySettings(pressedKey);
            break;

        case 4: // '\004'
            if(pressedKey > -1)
                keyAbout(pressedKey);
            break;

        default:
            break;
        }
        releasedKeyCount = 0;
        pressedKey = -1;
    }

    private void initSplash()
    {
        // A return from pause (-10) keeps the running timer, so the sequence resumes where it
        // stopped. Several init handlers below use the same guard.
        if(currentState != -10)
            stateTimer = 0;
        imgScreen = -1;
    }

    private void updateSplash()
    {
        // a new logo image every 30 frames until no more logos exist
        if(stateTimer % 30 == 0)
        {
            // The previous logo's slot is released and unused images are freed before the next
            // logo is acquired, so only one logo is held at a time.
            if(imgScreen > -1)
            {
                ImageCache.releaseSlot(imgScreen);
                ImageCache.freeUnused();
                imgScreen = -1;
            }
            // At stateTimer 0 this asks for Logo1, at 30 for Logo2, and so on. The first name with
            // no image ends the splash by requesting state -3.
            imgScreen = ImageCache.acquire("Logo" + (stateTimer / 30 + 1));
            imageCache.loadImages(imgScreen);
            if(ImageCache.images[imgScreen] == null)
                latestState = -3;
        }
        stateTimer++;
    }

    private void drawSplash(Graphics g)
    {
        // Guards the frames after a name failed to load, when imgScreen points to an empty slot.
        if(ImageCache.images[imgScreen] == null)
            return;
        g.setColor(-1);
        g.fillRect(0, 0, 240, 320);
        // Anchor 20 is TOP|LEFT; the offsets centre the logo on the white 240x320 area.
        g.drawImage(ImageCache.images[imgScreen], 240 - ImageCache.images[imgScreen].getWidth() >> 1, 320 - ImageCache.images[imgScreen].getHeight() >> 1, 20);
    }

    private void leaveSplash()
    {
        // The loading screen's image is acquired and loaded here, before initLoading, so
        // drawLoading has it on its first frame.
        ImageCache.releaseSlot(imgScreen);
        ImageCache.freeUnused();
        imgScreen = -1;
        imgLoading = ImageCache.acquire("loading");
        imageCache.loadImages(imgLoading);
    }

    private void keySplash(int i)
    {
        // Skipping jumps straight to the sound prompt, and it is accepted only while stateTimer is
        // 0.
        if(stateTimer != 0)
            return;
        latestState = -3;
    }

    private void initLoading()
    {
        if(currentState != -10)
        {
            // loadTotal is two more than capacity, while updateLoading loads slots 0 through
            // capacity. With capacity 40, the bar at progress 21 is 21 * 172 / 42 = 86 pixels
            // wide.
            loadTotal = ImageCache.capacity + 2;
            loadProgress = 0;
            taskFrames = 3;
            taskFrame = 0;
            // The ids taken here are used by the later screens; updateLoading then calls loadAt
            // for each slot index in turn.
            imgTaskLabel = ImageCache.acquire("tasklabel");
            backId = ImageCache.acquire("back");
            iconId = ImageCache.acquire("icon");
            ui1Id = ImageCache.acquire("ui1");
            ui2Id = ImageCache.acquire("ui2");
            rowFrameId = ImageCache.acquire("ui5");
            imgUi7 = ImageCache.acquire("ui7");
            cursorIconId = ImageCache.acquire("ui8");
            imgUi9 = ImageCache.acquire("ui9");
            imgUi10 = ImageCache.acquire("ui10");
            menu3Id = ImageCache.acquire("menu3");
            imgCk = ImageCache.acquire("ck");
            imgMini = ImageCache.acquire("mini");
            imgMsn = ImageCache.acquire("msn");
            textFrameId = ImageCache.acquire("ui3");
            imgUi4 = ImageCache.acquire("ui4");
            imgUi12 = ImageCache.acquire("ui12");
            imgMail = ImageCache.acquire("mail");
            imgP2 = ImageCache.acquire("p2");
            n1Id = ImageCache.acquire("n1");
            imgN2 = ImageCache.acquire("n2");
            imgN3 = ImageCache.acquire("n3");
            resourceIconId = ImageCache.acquire("ks");
            // fastMode lets run() skip its frame wait until leaveLoading clears it.
            fastMode = true;
        }
    }

    private void leaveLoading()
    {
        fastMode = false;
    }

    private void updateLoading()
    {
        // One slot is loaded per frame, so the progress bar is redrawn between loads. After slot
        // capacity the Game is built and the title is requested.
        if(loadProgress <= ImageCache.capacity)
        {
            imageCache.loadAt(loadProgress);
            loadProgress++;
        } else
        {
            game = new Game(this);
            latestState = -5;
        }
    }

    private void drawLoading(Graphics g)
    {
        g.setColor(0xff000000);
        g.fillRect(0, 0, 240, 320);
        g.setFont(font);
        // The same loading image is drawn twice through 29x26 clips: left-anchored at x 12 for the
        // left end, and right-anchored (24 = TOP|RIGHT) at x 228 for the right end.
        g.setClip(12, 147, 29, 26);
        g.drawImage(ImageCache.images[imgLoading], 12, 147, 20);
        g.setClip(199, 147, 29, 26);
        g.drawImage(ImageCache.images[imgLoading], 228, 147, 24);
        g.setClip(0, 0, 240, 320);
        // A dark track 172 pixels wide from x 34 to 206 is edged by two lines; the bright fill
        // grows with loadProgress.
        g.setColor(8795);
        g.fillRect(34, 154, 172, 12);
        g.setColor(3642857);
        g.drawLine(34, 153, 206, 153);
        g.drawLine(34, 166, 206, 166);
        g.setColor(5570545);
        g.fillRect(34, 155, (loadProgress * 172) / loadTotal, 10);
    }

    private void initSoundPrompt()
    {
        if(currentState != -10)
        {
            // Sound defaults to on each time the prompt opens, unless the prompt is resumed from
            // pause.
            stateTimer = 0;
            soundOn = true;
        }
    }

    private void updateSoundPrompt()
    {
        if(stateTimer > 0)
            stateTimer--;
    }

    private void drawSoundPrompt(Graphics g)
    {
        g.setFont(font);
        if(stateTimer > 0)
        {
            // While the timer is positive, only GraphicsUtil.setClipRect runs with it; the prompt
            // itself is drawn once the timer is 0.
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, stateTimer);
        } else
        {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            g.drawString("\u662f\u5426\u6253\u5f00\u58f0\u97f3\uff1f", 120, 152, 33);
            // The chosen option is drawn in white and the other in grey 0x444444. Anchor 17
            // centres each string at x 60 or x 180.
            if(soundOn)
            {
                g.drawString("\u662f", 60, 168, 17);
                g.setColor(0x444444);
                g.drawString("\u5426", 180, 168, 17);
            } else
            {
                g.drawString("\u5426", 180, 168, 17);
                g.setColor(0x444444);
                g.drawString("\u662f", 60, 168, 17);
            }
            drawSoftKeys(g, selectKeyId, 2, 238, 318);
        }
    }

    private void leaveSoundPrompt()
    {
        // Record 1 holds two bytes: the volume and a first-play flag. A missing record is created
        // with volume 6 when sound was chosen, otherwise 0. An existing record keeps its stored
        // volume, with a stored 0 raised to 6. If sound was declined, 0 is written back instead.
        recordStore = new RecordStorage("Game");
        settingsData = recordStore.loadRecord(1);
        if(settingsData == null)
        {
            settingsData = new byte[2];
            if(soundOn)
                soundVolume = 6;
            else
                soundVolume = 0;
            settingsData[0] = soundVolume;
            settingsData[1] = 1;
            firstPlay = true;
            recordStore.saveRecord(1, settingsData);
        } else
        {
            if(soundOn)
            {
                soundVolume = settingsData[0];
                if(soundVolume == 0)
                    soundVolume = 6;
            } else
            {
                soundVolume = 0;
                settingsData[0] = soundVolume;
                recordStore.saveRecord(1, settingsData);
            }
            if(settingsData[1] == 1)
                firstPlay = true;
            else
                firstPlay = false;
        }
        // Record 2 starts with the save count and then holds 18 bytes per save. A missing record
        // becomes a single zero count byte.
        records = recordStore.loadRecord(2);
        if(records == null)
        {
            recordCount = 0;
            records = new byte[1];
            recordStore.saveRecord(2, records);
        } else
        {
            recordCount = records[0];
        }
        // Record 3 mirrors SymbolTable.bonuses. When it is absent, the first five entries are set
        // to 1 and saved; otherwise the stored bytes replace the array.
        byte data[] = recordStore.loadRecord(3);
        if(data == null)
        {
            for(int i = 4; i >= 0; i--)
                SymbolTable.bonuses[i] = 1;

            recordStore.saveRecord(3, SymbolTable.bonuses);
        } else
        {
            SymbolTable.bonuses = data;
        }
        midi.setVolume(soundVolume);
    }

    private void keySoundPrompt(int i)
    {
        if(stateTimer != 0)
            return;
        switch(i)
        {
        // Codes 4 and 6 pick between the two options, and 5 or 10 confirms and moves to loading.
        // leaveSoundPrompt then acts on the choice.
        case 4: // '\004'
            if(!soundOn)
                soundOn = true;
            break;

        case 5: // '\005'
        case 10: // '\n'
            latestState = -4;
            break;

        case 6: // '\006'
            if(soundOn)
                soundOn = false;
            break;

        default:
            break;
        }
    }

    private void initTitle()
    {
        // The title images are loaded here rather than during loading. imgScreen and imgTa stay
        // held through the main menu and are released in initGame.
        imgScreen = ImageCache.acquire("tb");
        imgP1 = ImageCache.acquire("p1");
        imgTl = ImageCache.acquire("tl");
        imgTa = ImageCache.acquire("ta");
        imageCache.loadImages(imgScreen);
        imageCache.loadImages(imgP1);
        imageCache.loadImages(imgTl);
        imageCache.loadImages(imgTa);
        musicId = 1;
        if(midi.load(0, musicId))
            musicState = 2;
        // Coming from loading, stateTimer starts at -3 and counts up to 0 in updateTitle, blocking
        // keys for three frames. A return from pause keeps the old value.
        if(currentState != -10)
            if(currentState == -4)
                stateTimer = -3;
            else
                stateTimer = 0;
        animPhase = 0;
        scrollSpeed = 2;
        // Phase 0 lasts long enough to scroll the part of the background taller than the screen at
        // scrollSpeed pixels per frame, plus five still frames. A 480-pixel image gives (480 -
        // 320) / 2 + 5 = 85 frames.
        animLength = (ImageCache.images[imgScreen].getHeight() - 320) / scrollSpeed + 5;
        animTimer = animLength;
    }

    private void updateTitle()
    {
        // Mode 1 starts the music only when it is not already playing, so calling it every frame
        // starts it once.
        setSound((byte)1);
        if(stateTimer < 0)
            stateTimer++;
        // background scroll, then bottom bar, then title slide in
        if(animTimer > 0)
        {
            animTimer--;
            // The phases run 0 (background scroll), 1 (bottom bar slide), 2 (title slide) and 3
            // (idle). Phases 1 and 2 each start animTimer at 8, with animLength 9.
            if(animTimer == 0)
                if(animPhase == 0)
                {
                    animPhase = 1;
                    animLength = 9;
                    animTimer = animLength - 1;
                } else
                if(animPhase == 1)
                {
                    animPhase = 2;
                    animLength = 9;
                    animTimer = animLength - 1;
                } else
                {
                    animPhase = 3;
                }
        }
    }

    private void drawTitle(Graphics g)
    {
        int i = 240 - ImageCache.images[imgScreen].getWidth() >> 1;
        g.setClip(0, 0, 240, 320);
        g.setColor(0xff000000);
        g.fillRect(0, 0, 240, 320);
        g.setClip(i, 0, ImageCache.images[imgScreen].getWidth(), 320);
        // y = min(0, -(animTimer - 5) * scrollSpeed). With 85 frames it begins at -160, showing
        // the image's bottom, and reaches 0 when animTimer is 5.
        if(animPhase == 0)
            g.drawImage(ImageCache.images[imgScreen], i, Math.min(0, -(animTimer - 5) * scrollSpeed), 20);
        else
        if(animPhase > 0)
            g.drawImage(ImageCache.images[imgScreen], i, 0, 20);
        // x offset = max(0, animTimer - 5) * width / (animLength - 5). For animTimer 8 down to 5
        // that is 3/4, 2/4, 1/4 and 0 of the width, so the bar slides in over three frames. Anchor
        // 36 (BOTTOM|LEFT) pins it to the bottom edge.
        if(animPhase == 1)
            g.drawImage(ImageCache.images[imgTa], i + (Math.max(0, animTimer - 5) * ImageCache.images[imgScreen].getWidth()) / (animLength - 5), 320, 36);
        else
        if(animPhase > 1)
            g.drawImage(ImageCache.images[imgTa], i, 320, 36);
        // j centres the title image within the background's width; phase 2 slides it in the same
        // way from the right.
        int j = ImageCache.images[imgScreen].getWidth() - ImageCache.images[imgTl].getWidth() >> 1;
        if(animPhase == 2)
            g.drawImage(ImageCache.images[imgTl], i + j + (Math.max(0, animTimer - 5) * (ImageCache.images[imgScreen].getWidth() - j)) / (animLength - 5), 11, 20);
        else
        if(animPhase > 2)
            g.drawImage(ImageCache.images[imgTl], i + j, 11, 20);
        // frameCounter >> 2 & 1 flips every four frames, so the prompt shows for four frames and
        // hides for four.
        if(animPhase == 3 && (frameCounter >> 2 & 1) == 0)
            g.drawImage(ImageCache.images[imgP1], 120, 213, 17);
        if(stateTimer < 0)
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, stateTimer);
    }

    private void leaveTitle()
    {
        ImageCache.releaseSlot(imgP1);
        imgP1 = -1;
    }

    private void keyTitle(int i)
    {
        if(stateTimer != 0)
            return;
        // The first key during the intro jumps to the final phase; the next key opens the main
        // menu. Entry 1 is preselected when there are no saves, because entry 0 is hidden then.
        if(animPhase < 3)
        {
            animPhase = 3;
        } else
        {
            latestState = -6;
            if(recordCount == 0)
                selectedIndex = 1;
            else
                selectedIndex = 0;
        }
    }

    private void initMainMenu()
    {
        imgMenu1 = ImageCache.acquire("menu1");
        imgMenu2 = ImageCache.acquire("menu2");
        imgMenuS = ImageCache.acquire("menuS");
        imageCache.loadImages(imgMenu1);
        imageCache.loadImages(imgMenu2);
        imageCache.loadImages(imgMenuS);
        // Arriving from the title runs an 8-frame slide with no timer. From any other screen, the
        // -3 timer blocks keys for three frames.
        if(currentState == -5)
        {
            stateTimer = 0;
            animPhase = 0;
            animLength = 8;
            animTimer = animLength;
        } else
        {
            stateTimer = -3;
        }
    }

    private void updateMainMenu()
    {
        setSound((byte)1);
        // This is the shared transition pattern. A key sets nextState and stateTimer 2, and the
        // next update counts to 1 and writes latestState, so the switch lands one frame later. A
        // negative timer counts up to 0 after entry.
        if(stateTimer > 0)
        {
            stateTimer--;
            if(stateTimer == 1)
                latestState = nextState;
        } else
        if(stateTimer < 0)
            stateTimer++;
        if(animTimer > 0)
            animTimer--;
    }

    private void drawMainMenu(Graphics g)
    {
        int i = 240 - ImageCache.images[imgScreen].getWidth() >> 1;
        // Once the switch to the game has been requested this frame, the menu is not drawn.
        if(latestState == -7)
            return;
        g.setClip(0, 0, 240, 320);
        g.setColor(0xff000000);
        g.fillRect(0, 0, 240, 320);
        g.setClip(i, 0, ImageCache.images[imgScreen].getWidth(), 320);
        g.drawImage(ImageCache.images[imgScreen], i, 0, 20);
        g.drawImage(ImageCache.images[imgTa], i, 320, 36);
        // While animTimer is 8 to 5, the title slides left by a quarter of the background width
        // per frame: (8 - animTimer) * width / 4.
        if(animTimer > animLength - 4)
        {
            int j = ImageCache.images[imgScreen].getWidth() - ImageCache.images[imgTl].getWidth() >> 1;
            g.drawImage(ImageCache.images[imgTl], i + j - ((animLength - animTimer) * ImageCache.images[imgScreen].getWidth() >> 2), 11, 20);
        }
        // Below animTimer 4 the menu slides in. k sits animTimer quarters of the highlight image's
        // width right of its resting x, which aligns the highlight with the background's right
        // edge.
        if(animTimer < 4)
        {
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, -(4 - animTimer));
            int k = i + ImageCache.images[imgScreen].getWidth() - ImageCache.images[imgMenuS].getWidth() + (animTimer * ImageCache.images[imgMenuS].getWidth() >> 2);
            // The highlight bar sits at y 5 + 23 * selectedIndex, in line with the entry rows.
            g.drawImage(ImageCache.images[imgMenuS], k, 5 + 23 * selectedIndex, 20);
            // menu images are strips; the clip picks out one entry
            if(recordCount == 0)
            {
                // Without saves entry 0 is not drawn; the loop starts at the last entry, 5.
                for(int l = 5; l >= 1; l--)
                {
                    if(l == selectedIndex)
                    {
                        // The clip top 10 + 23 * l and the image top 10 + 5 * l differ by 18 * l,
                        // so each 18-pixel clip shows row l of the strip. For l = 2, the clip at y
                        // 56 shows strip rows 36 to 53.
                        g.setClip(k + 52, 10 + 23 * l, ImageCache.images[imgMenu2].getWidth(), 18);
                        g.drawImage(ImageCache.images[imgMenu2], k + 52, 10 + 5 * l, 20);
                    } else
                    {
                        g.setClip(k + 52, 10 + 23 * l, ImageCache.images[imgMenu1].getWidth(), 18);
                        g.drawImage(ImageCache.images[imgMenu1], k + 52, 10 + 5 * l, 20);
                    }
                }

            } else
            {
                for(int l = 5; l >= 0; l--)
                {
                    if(l == selectedIndex)
                    {
                        g.setClip(k + 52, 10 + 23 * l, ImageCache.images[imgMenu2].getWidth(), 18);
                        g.drawImage(ImageCache.images[imgMenu2], k + 52, 10 + 5 * l, 20);
                    } else
                    {
                        g.setClip(k + 52, 10 + 23 * l, ImageCache.images[imgMenu1].getWidth(), 18);
                        g.drawImage(ImageCache.images[imgMenu1], k + 52, 10 + 5 * l, 20);
                    }
                }

            }
        }
        if(stateTimer != 0)
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, stateTimer);
    }

    private void leaveMainMenu()
    {
        ImageCache.releaseSlot(imgMenu1);
        ImageCache.releaseSlot(imgMenuS);
        imgMenu1 = -1;
        imgMenuS = -1;
    }

    private void keyMainMenu(int i)
    {
        // Keys wait until both the transition timer and the slide animation have finished.
        if(stateTimer != 0)
            return;
        if(animTimer > 0)
            return;
        switch(i)
        {
        case 2: // '\002'
            // Up stops at entry 1 when there are no saves, since entry 0 is not shown.
            if(recordCount == 0)
            {
                if(selectedIndex > 1)
                    selectedIndex--;
                break;
            }
            if(selectedIndex > 0)
                selectedIndex--;
            break;

        case 5: // '\005'
        case 10: // '\n'
            // Confirm maps entries to screens. 0 opens the record list in load mode (recordMode
            // 1), and 1 starts a new game and resets the play clock. 2 opens settings, 3 help, 4
            // about and 5 the exit confirmation, all through the stateTimer delay.
            switch(selectedIndex)
            {
            case 0: // '\0'
                loadSaved = true;
                nextState = -11;
                recordMode = 1;
                stateTimer = 2;
                break;

            case 1: // '\001'
                loadSaved = false;
                nextState = -7;
                stateTimer = 2;
                playTime = 0L;
                sessionStart = lastTime;
                break;

            case 2: // '\002'
                nextState = 2;
                stateTimer = 2;
                break;

            case 3: // '\003'
                nextState = 1;
                stateTimer = 2;
                break;

            case 4: // '\004'
                nextState = 4;
                stateTimer = 2;
                break;

            case 5: // '\005'
                exitChoice = 0;
                nextState = -8;
                stateTimer = 2;
                break;

            default:
                break;
            }
            break;

        case 8: // '\b'
            if(selectedIndex < 5)
                selectedIndex++;
            break;

        default:
            break;
        }
    }

    private void initRecordList()
    {
        // Returning from pause keeps the list position and any open popup.
        if(currentState == -10)
            return;
        popupMode = 0;
        stateTimer = -3;
        // recordMode 0 is the save list, with an extra first row for a new record; recordMode 1
        // lists only existing saves.
        if(recordMode == 0)
            listCount = recordCount + 1;
        else
            listCount = recordCount;
        listFont = font;
        listPadX = 8;
        // With lineHeight 20: listOffsetY is 46, rowHeight 48 and visibleRows 268 / 48 = 5.
        // listInsetY is (268 - 240) / 6 = 4, scrollBarHeight 240 + 4 * 4 = 256 and listWidth 240 -
        // 24 - 6 = 210.
        listOffsetY = (lineHeight << 1) + 6;
        listHeight = 268;
        rowHeight = (byte)((lineHeight << 1) + 8);
        visibleRows = (byte)(listHeight / rowHeight);
        listInsetY = (268 - visibleRows * rowHeight) / (visibleRows + 1);
        scrollBarWidth = 6;
        scrollBarHeight = visibleRows * rowHeight + listInsetY * (visibleRows - 1);
        listWidth = 240 - listPadX * 3 - scrollBarWidth;
        listCursor = 0;
        firstVisible = 0;
    }

    private void updateRecordList()
    {
        if(stateTimer > 0)
        {
            stateTimer--;
            if(stateTimer == 1)
                latestState = nextState;
        } else
        if(stateTimer < 0)
            stateTimer++;
    }

    private void drawRecordList(Graphics g)
    {
        GraphicsUtil.drawTiledFrame(g, ui1Id, 0, 0, 240, 320);
        g.setFont(font);
        g.setColor(3098456);
        g.drawLine(2, lineHeight << 1, 238, lineHeight << 1);
        // Shows the cursor as a 1-based save number. In save mode row i is save i, since row 0 is
        // the new-record row; in load mode row i is save i + 1, so recordMode adds the 1.
        g.drawString((listCursor + recordMode) + "/" + recordCount, 224, lineHeight + textBaseline, 24);
        GraphicsUtil.drawOutlinedText(g, FrontScreenTexts.recordTexts[recordMode], 24, textBaseline, 20, 16777215, 6578245);
        g.drawImage(ImageCache.images[menu3Id], 9, 7, 20);
        // lastVisible is exclusive and never passes listCount.
        lastVisible = Math.min(firstVisible + visibleRows, listCount);
        for(int i = firstVisible; i < lastVisible; i++)
        {
            rowY = listOffsetY + listInsetY + (i - firstVisible) * rowHeight;
            if(i == listCursor)
            {
                g.setColor(16769370);
                g.fillRect(listPadX, rowY, listWidth, rowHeight);
            }
            GraphicsUtil.drawTiledFrame(g, rowFrameId, listPadX + 2, rowY + 2, listWidth - 4, rowHeight - 4);
            if(i == listCursor)
            {
                g.setColor(16769370);
                g.fillRect(listPadX + 11, rowY + 10, 4, 4);
            }
            // drawRecordItem takes a 1-based save number. In save mode row 0 is the new-record row
            // and row i is save i; in load mode row i is save i + 1.
            if(recordMode == 0)
            {
                if(i == 0)
                    drawNewRecordItem(g);
                else
                    drawRecordItem(g, i);
            } else
            {
                drawRecordItem(g, i + 1);
            }
        }

        GraphicsUtil.drawProgressBar(g, 240 - listPadX - scrollBarWidth, listOffsetY + listInsetY, scrollBarWidth, scrollBarHeight, firstVisible, lastVisible, listCount);
        // Popups sit 8 pixels inside the list's right edge, centred vertically on the cursor row.
        // Their text is centred in the part after a 24-pixel left margin, and the cursor icon sits
        // at offset 16 on the chosen line.
        int popupX = listPadX + listWidth - 8 - popupWidth;
        // popupMode 1 is the three-line action menu for an existing save, showing recordTexts 0, 2
        // and 3. popupMode 2 is a confirmation whose first line depends on the mode and the
        // action, followed by the two answer lines.
        if(popupMode == 1)
        {
            int popupY = listOffsetY + listInsetY + (listCursor - firstVisible) * rowHeight + (rowHeight - popupSize * lineHeight >> 1);
            GraphicsUtil.drawTiledFrame(g, imgUi7, popupX, popupY, popupWidth, popupSize * lineHeight);
            GraphicsUtil.drawOutlinedText(g, FrontScreenTexts.recordTexts[0], popupX + 24 + (popupWidth - 32 >> 1), popupY + textBaseline, 17, 16777215, 6578245);
            GraphicsUtil.drawOutlinedText(g, FrontScreenTexts.recordTexts[2], popupX + 24 + (popupWidth - 32 >> 1), popupY + textBaseline + lineHeight, 17, 16777215, 6578245);
            GraphicsUtil.drawOutlinedText(g, FrontScreenTexts.recordTexts[3], popupX + 24 + (popupWidth - 32 >> 1), popupY + textBaseline + (lineHeight << 1), 17, 16777215, 6578245);
            g.drawImage(ImageCache.images[cursorIconId], popupX + 16, popupY + textBaseline + lineHeight * popupIndex, 20);
        } else
        if(popupMode == 2)
        {
            int popupY = listOffsetY + listInsetY + (listCursor - firstVisible) * rowHeight + (rowHeight - lineHeight * 3 >> 1);
            GraphicsUtil.drawTiledFrame(g, imgUi7, popupX, popupY, popupWidth, lineHeight * 3);
            if(recordMode == 0)
            {
                if(popupIndex == 0)
                    GraphicsUtil.drawOutlinedText(g, FrontScreenTexts.recordTexts[4], popupX + 24 + (popupWidth - 32 >> 1), popupY + textBaseline, 17, 16777215, 6578245);
                else
                if(popupIndex == 1)
                    GraphicsUtil.drawOutlinedText(g, FrontScreenTexts.recordTexts[6], popupX + 24 + (popupWidth - 32 >> 1), popupY + textBaseline, 17, 16777215, 6578245);
            } else
            if(popupIndex == 0)
                GraphicsUtil.drawOutlinedText(g, FrontScreenTexts.recordTexts[5], popupX + 24 + (popupWidth - 32 >> 1), popupY + textBaseline, 17, 16777215, 6578245);
            GraphicsUtil.drawOutlinedText(g, "\u662f", popupX + 24 + (popupWidth - 32 >> 1), popupY + textBaseline + lineHeight, 17, 16777215, 6578245);
            GraphicsUtil.drawOutlinedText(g, "\u5426", popupX + 24 + (popupWidth - 32 >> 1), popupY + textBaseline + (lineHeight << 1), 17, 16777215, 6578245);
            g.drawImage(ImageCache.images[cursorIconId], popupX + 16, popupY + textBaseline + (yesSelected ? 1 : 2) * lineHeight, 20);
        }
        if(stateTimer != 0)
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, stateTimer);
        int width = 240;
        int height = 320;
        int left = 0;
        int top = 0;
        // Both soft keys are drawn: the select image at the bottom left and the back image at the
        // bottom right.
        drawSoftKeys(g, selectKeyId, left + 2, left + width - 2, top + height - 2);
        drawSoftKeys(g, backId, left + 2, left + width - 2, top + height - 2);
    }

    private void drawNewRecordItem(Graphics g)
    {
        GraphicsUtil.drawOutlinedText(g, "\u6ca1\u6709\u8bb0\u5f55", listPadX + 24, rowY + 2 + textBaseline, 20, 16777215, 6578245);
        g.setColor(6578245);
        g.drawString("- \u65b0\u8bb0\u5f55 -", listPadX + (listWidth >> 1), rowY + 6 + lineHeight + textBaseline, 17);
    }

    /**
     * Fills only the first entry, bytes 1 to 18, so callers first move the target save to the
     * front and set its slot id in records[1]. Times go in least significant byte first (byte i of
     * lastTime lands at index 2 + i), and the whole array is then written to record 2.
     */
    public void saveRecords()
    {
        // each record: id, save time (8 bytes), play time (8 bytes), level
        for(int i = 7; i >= 0; i--)
            records[i + 2] = (byte)(int)(lastTime >>> (i << 3) & 255L);

        // Play time uses the same byte order at indices 10 to 17.
        for(int i = 7; i >= 0; i--)
            records[i + 10] = (byte)(int)(playTime >>> (i << 3) & 255L);

        int level;
        // Stores at byte 18 the chapter index of the first node, in this order, whose category is
        // 4. Nodes 21 and 23 both give 7, and 3 is the fallback. drawRecordItem uses it to index
        // FrontScreenTexts.chapterNames.
        if(SymbolTable.nodes[31].category == 4)
            level = 12;
        else
        if(SymbolTable.nodes[29].category == 4)
            level = 11;
        else
        if(SymbolTable.nodes[27].category == 4)
            level = 10;
        else
        if(SymbolTable.nodes[24].category == 4)
            level = 6;
        else
        if(SymbolTable.nodes[21].category != 4 && SymbolTable.nodes[23].category != 4)
        {
            if(SymbolTable.nodes[14].category == 4)
                level = 5;
            else
            if(SymbolTable.nodes[12].category == 4)
                level = 8;
            else
            if(SymbolTable.nodes[6].category == 4)
                level = 4;
            else
                level = 3;
        } else
        {
            level = 7;
        }
        records[18] = (byte)level;
        recordStore.saveRecord(2, records);
    }

    private void drawRecordItem(Graphics g, int i)
    {
        long time = 0L;
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        // Save i starts at byte 1 + (i - 1) * 18. Reading from the highest index down rebuilds the
        // value saveRecords split. Adding 256 and masking with 0xff turns each signed byte into
        // 0..255 before it is shifted in.
        for(int j = 7; j >= 0; j--)
            time = (time << 8) + (long)(records[2 + (i - 1) * 18 + j] + 256 & 0xff);

        date.setTime(time);
        calendar.setTime(date);
        // The zone is switched to GMT+8 after the time is set, so year, month and day are read in
        // that zone. MONTH is 0-based, hence the + 1.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String day = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        // Slot ids start at 4, so the number shown is the id minus 3.
        GraphicsUtil.drawOutlinedText(g, "\u8bb0\u5f55 " + (records[1 + (i - 1) * 18] - 3), listPadX + 24, rowY + 2 + textBaseline, 20, 16777215, 6578245);
        g.setColor(6578245);
        g.drawString(day, listPadX + listWidth - 4, rowY + 2 + textBaseline, 24);
        long played = 0L;
        for(int j = 7; j >= 0; j--)
            played = (played << 8) + (long)(records[10 + (i - 1) * 18 + j] + 256 & 0xff);

        // Play time is shown as h:mm:ss; 3725000 ms is 1 hour, 2 minutes and 5 seconds, printed as
        // 1:02:05.
        String hours = played / 3600000L + ":";
        String minutes;
        if(played / 60000L % 60L >= 10L)
            minutes = hours + played / 60000L % 60L + ":";
        else
            minutes = hours + "0" + played / 60000L % 60L + ":";
        String seconds;
        if(played / 1000L % 60L >= 10L)
            seconds = minutes + played / 1000L % 60L;
        else
            seconds = minutes + "0" + played / 1000L % 60L;
        g.drawString(seconds, listPadX + 16, rowY + 6 + lineHeight + textBaseline, 20);
        // Byte 18 of the entry is the chapter index written by saveRecords.
        g.drawString(FrontScreenTexts.chapterNames[records[18 + (i - 1) * 18]], listPadX + listWidth - 16, rowY + 6 + lineHeight + textBaseline, 24);
    }

    private void leaveRecordList()
    {
    }

    private void keyRecordList(int i)
    {
        if(stateTimer != 0)
            return;
        switch(i)
        {
        case 2: // '\002'
            if(popupMode == 0)
            {
                if(listCursor > 0)
                {
                    listCursor--;
                    // Moving up keeps one row visible above the cursor: firstVisible never exceeds
                    // listCursor - 1.
                    if(listCursor > 0)
                        firstVisible = Math.min(firstVisible, listCursor - 1);
                    marqueeOffset = 0;
                }
                break;
            }
            if(popupMode == 1)
            {
                popupIndex = (byte)Math.max(popupIndex - 1, 0);
                break;
            }
            yesSelected = true;
            break;

        case 5: // '\005'
        case 10: // '\n'
            if(popupMode == 0)
            {
                popupIndex = 0;
                // In save mode an existing save opens the action menu. The new-record row, or any
                // row in load mode, goes straight to a confirmation with the second answer
                // preselected.
                if(recordMode == 0 && listCursor != 0)
                {
                    popupMode = 1;
                    popupSize = 3;
                    break;
                }
                popupMode = 2;
                popupSize = 2;
                yesSelected = false;
                break;
            }
            if(popupMode == 1)
            {
                // Menu items 0 and 1 each open a confirmation for that action, keeping popupIndex
                // so the yes branch knows which one was chosen. Item 2 closes the menu.
                if(popupIndex == 0)
                {
                    popupMode = 2;
                    yesSelected = false;
                    break;
                }
                if(popupIndex == 1)
                {
                    popupMode = 2;
                    yesSelected = false;
                    break;
                }
                popupMode = 0;
                break;
            }
            if(popupMode == 2)
            {
                if(yesSelected)
                {
                    if(popupIndex == 0)
                    {
                        // Confirmed action 0 in save mode adds the current session to playTime and
                        // restarts the session clock before saving. In load mode it starts the
                        // game directly.
                        popupMode = 0;
                        if(recordMode == 0)
                        {
                            playTime += lastTime - sessionStart;
                            sessionStart = lastTime;
                            if(listCursor != 0)
                            {
                                // overwrite: move the chosen record to the front
                                byte slot = records[(listCursor - 1) * 18 + 1];
                                // Copies each save ahead of the chosen one one place later, over
                                // the chosen entry. For listCursor 3, saves 0 and 1 move to places
                                // 1 and 2, and place 0 then receives the old slot id before
                                // saveRecords fills it.
                                for(int j = listCursor * 18; j > 18; j--)
                                    records[j] = records[j - 18];

                                records[1] = slot;
                                saveRecords();
                                // Game.saveRecord stores the game data under the slot id, which is
                                // kept for an overwritten save.
                                Game.saveRecord(slot);
                                break;
                            }
                            // A new save needs 18 more bytes before the entries are shifted.
                            byte grown[] = new byte[records.length + 18];
                            System.arraycopy(records, 0, grown, 0, records.length);
                            records = grown;
                            // pick the lowest free slot id, starting at 4
                            byte newSlot;
                            if(recordCount == 0)
                            {
                                newSlot = 4;
                            } else
                            {
                                // The slot ids are copied and sorted ascending with a simple
                                // exchange sort so that gaps can be found.
                                byte ids[] = new byte[recordCount];
                                for(int j = recordCount - 1; j >= 0; j--)
                                    ids[j] = records[1 + j * 18];

                                for(int j = 0; j < recordCount - 1; j++)
                                {
                                    for(int k = j + 1; k < recordCount; k++)
                                        if(ids[j] > ids[k])
                                        {
                                            byte swap = ids[j];
                                            ids[j] = ids[k];
                                            ids[k] = swap;
                                        }

                                }

                                // Finds the lowest free id from 4. Ids {6, 9} give 4, and a single
                                // save with id 4 gives 5. {4, 5, 7} give 6 through the first gap,
                                // and {4, 5, 6} fall back to the largest id plus 1, which is 7.
                                if(ids[0] > 4)
                                    newSlot = 4;
                                else
                                if(recordCount != 1)
                                {
                                    newSlot = (byte)(ids[recordCount - 1] + 1);
                                    for(int j = 0; j < recordCount - 1; j++)
                                        if(ids[j + 1] - ids[j] > 1)
                                        {
                                            newSlot = (byte)(ids[j] + 1);
                                            break;
                                        }

                                } else
                                {
                                    newSlot = 5;
                                }
                            }
                            // Every existing save moves one place later, freeing bytes 1 to 18 for
                            // the new one. records[0] is the count byte.
                            for(int j = (recordCount + 1) * 18; j > 18; j--)
                                records[j] = records[j - 18];

                            records[0]++;
                            records[1] = newSlot;
                            saveRecords();
                            recordCount++;
                            listCount++;
                            // Cursor row 1 is the new save, which is now save 1.
                            listCursor = 1;
                            Game.saveRecord(newSlot);
                            popupMode = 0;
                            break;
                        }
                        if(recordMode == 1)
                            latestState = -7;
                        break;
                    }
                    if(popupIndex == 1)
                    {
                        // Deleting rebuilds the array without save listCursor - 1, copying the
                        // other 18-byte entries in order after a new count byte.
                        byte kept[] = new byte[1 + (recordCount - 1) * 18];
                        int pos = 1;
                        for(int j = 0; j < recordCount; j++)
                        {
                            if(j == listCursor - 1)
                                continue;
                            for(int k = 17; k >= 0; k--)
                                kept[pos + k] = records[1 + j * 18 + k];

                            pos += 18;
                        }

                        records = kept;
                        recordCount--;
                        records[0] = recordCount;
                        listCount--;
                        // The cursor is clamped to the last row, and the list scrolls back one row
                        // if it would show empty space. The shorter array is then written to
                        // record 2.
                        if(recordCount < listCursor)
                            listCursor = recordCount;
                        if(listCount - firstVisible < visibleRows && firstVisible > 0)
                            firstVisible--;
                        recordStore.saveRecord(2, records);
                        popupMode = 0;
                    }
                    break;
                }
                // Answering no returns to the action menu when the confirmation came from it;
                // otherwise it closes the popup.
                if(recordMode == 0 && listCursor != 0)
                {
                    popupMode = 1;
                    break;
                }
                popupMode = 0;
            }
            break;

        case 8: // '\b'
            if(popupMode == 0)
            {
                int total;
                // The new-record row exists only in save mode and while the count is under 127,
                // the largest value the count byte holds.
                if(recordMode == 0 && recordCount < 127)
                    total = recordCount + 1;
                else
                    total = recordCount;
                if(listCursor < total - 1)
                {
                    listCursor++;
                    // Moving down keeps one row visible below the cursor. With 5 visible rows,
                    // cursor 5 raises firstVisible to at least 2, so rows 2 to 6 show.
                    if(listCursor < total - 1)
                        firstVisible = Math.max(firstVisible, (listCursor - visibleRows) + 2);
                    marqueeOffset = 0;
                }
                break;
            }
            if(popupMode == 1)
            {
                popupIndex = (byte)Math.min(popupIndex + 1, popupSize - 1);
                break;
            }
            yesSelected = false;
            break;

        // Back with no popup open leaves the list after setting game.nextMode to 41: to the game
        // in save mode, or to the main menu in load mode. With a popup open it steps back one
        // popup level.
        case 11: // '\013'
            if(recordMode == 0)
            {
                if(popupMode == 0)
                {
                    nextState = -7;
                    stateTimer = 2;
                    game.nextMode = 41;
                    break;
                }
                if(popupMode == 2)
                {
                    if(listCursor != 0)
                    {
                        popupMode = 1;
                        break;
                    }
                    popupMode = 0;
                    break;
                }
                popupMode = 0;
                break;
            }
            if(recordMode == 1)
            {
                if(popupMode == 0)
                {
                    nextState = -6;
                    stateTimer = 2;
                    game.nextMode = 41;
                    break;
                }
                popupMode = 0;
            }
            break;

        default:
            break;
        }
    }

    private void initSettings()
    {
        stateTimer = -3;
    }

    private void updateSettings()
    {
        setSound((byte)1);
        if(stateTimer > 0)
        {
            stateTimer--;
            if(stateTimer == 1)
                latestState = nextState;
        } else
        if(stateTimer < 0)
            stateTimer++;
    }

    private void drawSettings(Graphics g)
    {
        int i = 240;
        int j = 320;
        int k = 0;
        int l = 0;
        GraphicsUtil.drawTiledFrame(g, ui1Id, k, l, i, j);
        g.setFont(font);
        GraphicsUtil.drawOutlinedText(g, FrontScreenTexts.captions[14], k + 24, l + textBaseline, 20, 16777215, 6578245);
        g.drawImage(ImageCache.images[menu3Id], k + 9, l + 7, 20);
        drawSoftKeys(g, selectKeyId, k + 2, k + i - 2, l + j - 2);
        drawSoftKeys(g, backId, k + 2, k + i - 2, l + j - 2);
        g.setColor(3098456);
        // Eleven bars share the width at (240 - 32) / 11 = 18 pixels each. Each bar sits at x 17 +
        // 18 * bar, is 16 wide and has its top at (320 - 35) >> 1 = 142. Bars below soundVolume
        // are filled.
        int barWidth = (i - 32) / 11;
        for(int bar = 0; bar < 11; bar++)
            if(bar < soundVolume)
                g.fillRect(k + 16 + barWidth * bar + 1, l + (j - 35 >> 1), barWidth - 2, 16);
            else
                g.drawRect(k + 16 + barWidth * bar + 1, l + (j - 35 >> 1), barWidth - 2, 16);

        if(stateTimer != 0)
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, stateTimer);
    }

    private void keySettings(int i)
    {
        if(stateTimer != 0)
            return;
        switch(i)
        {
        case 4: // '\004'
            // Volume ranges from 0 to 11, and each change is applied to the player at once.
            if(soundVolume > 0)
            {
                soundVolume--;
                midi.setVolume(soundVolume);
            }
            break;

        case 5: // '\005'
        case 10: // '\n'
            // Confirm derives soundOn from the volume, sets musicState to 2 and writes the volume
            // into record 1. Back (code 11) leaves without writing it.
            if(soundVolume == 0)
                soundOn = false;
            else
                soundOn = true;
            musicState = 2;
            midi.setVolume(soundVolume);
            settingsData[0] = soundVolume;
            recordStore.saveRecord(1, settingsData);
            nextState = -6;
            stateTimer = 2;
            break;

        case 6: // '\006'
            if(soundVolume < 11)
            {
                soundVolume++;
                midi.setVolume(soundVolume);
            }
            break;

        case 11: // '\013'
            nextState = -6;
            stateTimer = 2;
            break;

        default:
            break;
        }
    }

    private void initHelp()
    {
        if(currentState != -10)
        {
            // The help text fits a 208x244 window, matching the clip in drawHelp. It is set only
            // when not returning from pause, which keeps the scroll position.
            scrollY = 0;
            scrollVelocity = 0;
            textLayout.setSize(208, 244);
            textLayout.setText("[\u6e38\u620f\u7b80\u4ecb]%n%\u6d69\u701a\u7684\u5b87\u5b99\u8574\u85cf\u7740\u4e30\u5bcc\u7684\u8d44\u6e90\uff0c\u4f3c\u4e4e\u5b83\u662f\u6c38\u8fdc\u4e5f\u4e0d\u4f1a\u67af\u7aed\u7684\uff0c\u7136\u800c\u4e8b\u5b9e\u5e76\u4e0d\u662f\u8fd9\u6837\uff0c\u7531\u4e8e\u4eba\u4eec\u7684\u8d2a\u5a6a\u800c\u8fdb\u884c\u7684\u75af\u72c2\u63a0\u593a\uff0c\u5b87\u5b99\u5f00\u59cb\u67af\u7aed\u3002\u9a6c\u5c14\u65af\u610f\u8bc6\u5230\u8fd9\u6837\u4e0b\u53bb\u7ec8\u7a76\u6709\u4e00\u5929\u5c06\u4f1a\u706d\u4ea1\u5b87\u5b99\uff0c\u5728\u54c8\u8fea\u65af\uff0c\u4ed6\u548c\u4ed6\u7684\u8ffd\u968f\u8005\u5229\u7528\u81ea\u5df1\u638c\u63e1\u7684\u5148\u8fdb\u6587\u660e\uff0c\u5efa\u7acb\u4e86\u81ea\u5df1\u7684\u5bb6\u56ed\uff0c\u540c\u65f6\u4ed6\u4e5f\u8ba4\u8bc6\u5230\uff0c\u53ea\u6709\u63a8\u7ffb\u963f\u745e\u65af\u7684\u6267\u653f\uff0c\u624d\u80fd\u4e2d\u6b62\u8fd9\u79cd\u75af\u72c2\u7684\u63a0\u593a\u884c\u4e3a\uff0c\u624d\u80fd\u633d\u6551\u5b87\u5b99\u3002%n%%n%[\u64cd\u4f5c]%n%\u5de6\u529f\u80fd\u952e-\u83dc\u5355%n%\u53f3\u529f\u80fd\u952e-\u53d6\u6d88/\u77ed\u4fe1\u5546\u5e97%n%\u65b9\u5411\u952e-\u79fb\u52a8%n%1\u952e-\u4f7f\u7528\u7279\u6b8a\u6b66\u5668%n%5\u952e-\u653b\u51fb/\u9009\u62e9%n%7\u952e-\u6bcd\u8230\u653b\u51fb%n%*\u952e-\u5feb\u901f\u9605\u8bfb\u90ae\u4ef6%n%#\u952e-\u5c0f\u5730\u56fe\u5f00\u5173%n%2/4/6/8\u952e-\u79fb\u52a8");
            textLayout.setFont(font);
            textLayout.setDefaultColor(3098456);
            stateTimer = -3;
        }
    }

    private void updateHelp()
    {
        setSound((byte)1);
        if(stateTimer > 0)
        {
            stateTimer--;
            if(stateTimer == 1)
                latestState = nextState;
        } else
        if(stateTimer < 0)
            stateTimer++;
        // scrollY moves by scrollVelocity each frame within 0 to textHeight - 244. Reaching either
        // end pins scrollY there and zeroes the velocity.
        if(scrollVelocity > 0)
        {
            if(scrollY <= textLayout.getTextHeight() - 244 - scrollVelocity)
                scrollY += scrollVelocity;
            else
            if(textLayout.getTextHeight() > 244)
            {
                scrollY = textLayout.getTextHeight() - 244;
                scrollVelocity = 0;
            }
        } else
        if(scrollVelocity < 0)
            if(scrollY >= -scrollVelocity)
            {
                scrollY += scrollVelocity;
            } else
            {
                scrollY = 0;
                scrollVelocity = 0;
            }
    }

    private void drawHelp(Graphics g)
    {
        GraphicsUtil.drawTiledFrame(g, ui1Id, 0, 0, 240, 320);
        g.setFont(font);
        GraphicsUtil.drawOutlinedText(g, FrontScreenTexts.mainMenuItems[3], 24, textBaseline, 20, 16777215, 6578245);
        g.drawImage(ImageCache.images[menu3Id], 9, 7, 20);
        drawSoftKeys(g, backId, 2, 238, 318);
        g.setColor(3098456);
        g.drawLine(2, 40, 238, 40);
        g.drawLine(2, 300, 238, 300);
        if(scrollY > 0)
        {
            // Ten lines fanning from one point form an arrowhead. Arrows are drawn only when more
            // text lies above or below.
            for(int l = -5; l < 5; l++)
                g.drawLine(120, 26, 120 + l, 34);

        }
        if(scrollY < textLayout.getTextHeight() - 244)
        {
            for(int l = -5; l < 5; l++)
                g.drawLine(120, 314, 120 + l, 306);

        }
        g.setClip(16, 48, 208, 244);
        // The layout is drawn scrollY pixels higher inside the 208x244 clip that starts at (16,
        // 48).
        textLayout.draw(g, 16, 48 - scrollY);
        if(stateTimer != 0)
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, stateTimer);
    }

    private void keyHelp(int i)
    {
        if(stateTimer != 0)
            return;
        switch(i)
        {
        case 2: // '\002'
            // Each press changes the velocity by 2, up to 4 pixels per frame either way, so
            // pressing the other direction slows and then reverses the scroll.
            if(scrollVelocity > -4)
                scrollVelocity -= 2;
            break;

        case 8: // '\b'
            if(scrollVelocity < 4)
                scrollVelocity += 2;
            break;

        case 11: // '\013'
            nextState = -6;
            stateTimer = 2;
            break;

        default:
            break;
        }
    }

    private void initAbout()
    {
        // Uses the same scrolling window and clamped scrolling as help, with its own text.
        if(currentState != -10)
        {
            scrollY = 0;
            scrollVelocity = 0;
            textLayout.setSize(208, 244);
            textLayout.setText("\u94f6\u6cb3\u82f1\u96c4\u4f20%n%\u7248\u672c: 1.0%n%\u7248\u6743\u6240\u6709:%n%Sample Studio%n%www.studio.example%n%%n%\u5ba2\u670d\u7535\u8bdd\uff1a%n%000-00000000%n%\u5ba2\u670dEmail\uff1a%n%support@studio.example");
            textLayout.setFont(font);
            textLayout.setDefaultColor(3098456);
            stateTimer = -3;
        }
    }

    private void updateAbout()
    {
        setSound((byte)1);
        if(stateTimer > 0)
        {
            stateTimer--;
            if(stateTimer == 1)
                latestState = nextState;
        } else
        if(stateTimer < 0)
            stateTimer++;
        if(scrollVelocity > 0)
        {
            if(scrollY <= textLayout.getTextHeight() - 244 - scrollVelocity)
                scrollY += scrollVelocity;
            else
            if(textLayout.getTextHeight() > 244)
            {
                scrollY = textLayout.getTextHeight() - 244;
                scrollVelocity = 0;
            }
        } else
        if(scrollVelocity < 0)
            if(scrollY >= -scrollVelocity)
            {
                scrollY += scrollVelocity;
            } else
            {
                scrollY = 0;
                scrollVelocity = 0;
            }
    }

    private void drawAbout(Graphics g)
    {
        GraphicsUtil.drawTiledFrame(g, ui1Id, 0, 0, 240, 320);
        g.setFont(font);
        GraphicsUtil.drawOutlinedText(g, FrontScreenTexts.mainMenuItems[4], 24, textBaseline, 20, 16777215, 6578245);
        g.drawImage(ImageCache.images[menu3Id], 9, 7, 20);
        drawSoftKeys(g, backId, 2, 238, 318);
        g.setColor(3098456);
        g.drawLine(2, 40, 238, 40);
        g.drawLine(2, 300, 238, 300);
        if(scrollY > 0)
        {
            for(int l = -5; l < 5; l++)
                g.drawLine(120, 26, 120 + l, 34);

        }
        if(scrollY < textLayout.getTextHeight() - 244)
        {
            for(int l = -5; l < 5; l++)
                g.drawLine(120, 314, 120 + l, 306);

        }
        g.setClip(16, 48, 208, 244);
        textLayout.draw(g, 16, 48 - scrollY);
        if(stateTimer != 0)
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, stateTimer);
    }

    private void keyAbout(int i)
    {
        if(stateTimer != 0)
            return;
        switch(i)
        {
        case 2: // '\002'
            if(scrollVelocity > -4)
                scrollVelocity -= 2;
            break;

        case 8: // '\b'
            if(scrollVelocity < 4)
                scrollVelocity += 2;
            break;

        case 11: // '\013'
            nextState = -6;
            stateTimer = 2;
            break;

        default:
            break;
        }
    }

    private void initGame()
    {
        selectedIndex = 0;
        // A game already in progress, such as one returning from the record list, only has its
        // held directions cleared and keeps its state.
        if(gameStarted)
        {
            game.heldDirections = 0;
            return;
        }
        // The title background and bar are released here, since the game no longer draws them;
        // ui11 is acquired and loaded for the game.
        ImageCache.releaseSlot(imgScreen);
        ImageCache.releaseSlot(imgTa);
        imgScreen = -1;
        imgTa = -1;
        imgUi11 = ImageCache.acquire("ui11");
        imageCache.loadImages(imgUi11);
        game.reset();
        // A new game applies the pending mode and sets the first-play flag in record 1. A loaded
        // game restores the save whose id is at 1 + listCursor * 18, which is load-mode row
        // listCursor, and reads back that save's play time.
        if(!loadSaved)
        {
            game.applyNextMode();
            settingsData[1] = 1;
            firstPlay = true;
            recordStore.saveRecord(1, settingsData);
        } else
        {
            Game.loadRecord(records[1 + listCursor * 18]);
            playTime = 0L;
            for(int i = 7; i >= 0; i--)
            {
                playTime <<= 8;
                // Uses the same byte order as saveRecords: the highest index is shifted in first.
                playTime += (long)(records[10 + listCursor * 18 + i] + 256 & 0xff);
            }

            sessionStart = lastTime;
        }
        gameStarted = true;
    }

    private void updateGame()
    {
        game.stateUpdate();
    }

    private void drawGame(Graphics g)
    {
        game.draw(g);
    }

    private void leaveGame()
    {
        // A started game is kept across screen switches; the cleanup below runs only when
        // gameStarted is false.
        if(gameStarted)
            return;
        ImageCache.releaseSlot(imgUi11);
        imgUi11 = -1;
        game.reset();
    }

    private void keyGame(int i)
    {
        game.processKey(i);
    }

    private void keyReleasedGame(int i)
    {
        game.processKeyRelease(i);
    }

    public void initExitConfirm()
    {
        if(currentState != -10)
        {
            yesSelected = false;
            stateTimer = -3;
        }
    }

    public void updateExitConfirm()
    {
        setSound((byte)1);
        if(stateTimer > 0)
        {
            stateTimer--;
            if(stateTimer == 1)
                latestState = nextState;
        } else
        if(stateTimer < 0)
            stateTimer++;
    }

    public void leaveExitConfirm()
    {
    }

    public void drawExitConfirm(Graphics g)
    {
        int i = 240;
        int j = 320;
        int k = 0;
        int l = 0;
        GraphicsUtil.drawTiledFrame(g, ui1Id, k, l, i, j);
        g.setFont(font);
        GraphicsUtil.drawOutlinedText(g, FrontScreenTexts.captions[FrontScreenTexts.captions.length - 1], k + 24, l + textBaseline, 20, 16777215, 6578245);
        g.drawImage(ImageCache.images[menu3Id], k + 9, l + 7, 20);
        drawSoftKeys(g, selectKeyId, k + 2, k + i - 2, l + j - 2);
        drawSoftKeys(g, backId, k + 2, k + i - 2, l + j - 2);
        g.setColor(13303755);
        // The first answer line is drawn one lineHeight above y 142 and the second at 142. The
        // highlight rectangle covers whichever one is selected.
        if(yesSelected)
            g.fillRect(k + 4, l + (j - 35 >> 1) - lineHeight, i - 8, lineHeight);
        else
            g.fillRect(k + 4, l + (j - 35 >> 1), i - 8, lineHeight);
        g.setColor(3098456);
        g.drawString("\u662f", k + (i >> 1), (l + (j - 35 >> 1)) - lineHeight + textBaseline, 17);
        g.drawString("\u5426", k + (i >> 1), l + (j - 35 >> 1) + textBaseline, 17);
        if(stateTimer != 0)
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, stateTimer);
    }

    public void keyExitConfirm(int i)
    {
        // Unlike the other screens, this ignores stateTimer. Confirming the first answer requests
        // the exit state, while the second answer or back returns to the main menu.
        switch(i)
        {
        case 2: // '\002'
            if(!yesSelected)
                yesSelected = true;
            break;

        case 5: // '\005'
        case 10: // '\n'
            if(yesSelected)
            {
                latestState = -9;
                break;
            }
            latestState = -6;
            break;

        case 8: // '\b'
            if(yesSelected)
                yesSelected = false;
            break;

        case 11: // '\013'
            latestState = -6;
            break;

        default:
            break;
        }
    }

    private void initPause()
    {
    }

    private void updatePause()
    {
        // Mode 2 pauses the music without rewinding it.
        setSound((byte)2);
    }

    private void drawPause(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setFont(font);
        g.setColor(0xffffff);
        g.drawString("\u6682\u505c", 120, 160, 33);
        drawSoftKeys(g, selectKeyId, 2, 238, 318);
    }

    private void leavePause()
    {
    }

    private void keyPause(int i)
    {
        // Only code 10 leaves pause, returning to the screen that was active before.
        if(i == 10)
            latestState = previousState;
    }

    private void initExit()
    {
        // The exit screen lasts 20 frames. At 0, quit() destroys the game and clears the image
        // cache, and stop() ends the run loop, which then destroys the MIDlet.
        stateTimer = 20;
        textLayout.setSize(208, 288);
        textLayout.setDefaultColor(3098456);
        textLayout.setText("Sample Studio");
        textLayout.setFont(font);
    }

    private void updateExit()
    {
        if(stateTimer > 0)
        {
            stateTimer--;
            if(stateTimer == 0)
            {
                quit();
                stop();
            }
        }
    }

    private void drawExit(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Draws one list label clipped to textMaxWidth x rowHeight. An unselected label that is too
     * wide is cut at charLimits[index] characters and ends in "...".
     */
    public static void drawMenuItem(Graphics g, int x, int y, int index)
    {
        g.setClip(x, y, textMaxWidth, rowHeight);
        if(index != listCursor)
        {
            if(listFont.stringWidth(entries[index]) > textMaxWidth)
                g.drawString(entries[index].substring(0, charLimits[index]).concat("..."), x, y + textBaseline, 20);
            else
                g.drawString(entries[index], x, y + textBaseline, 20);
        } else
        if(listFont.stringWidth(entries[index]) <= textMaxWidth)
        {
            g.drawString(entries[index], x, y + textBaseline, 20);
        } else
        {
            // the selected label scrolls and wraps around
            marqueeOffset -= marqueeStep;
            if(-marqueeOffset > listFont.stringWidth(entries[index] + "    "))
                marqueeOffset = 0;
            g.drawString(entries[index] + "    ", x + marqueeOffset, y + textBaseline, 20);
            if(marqueeOffset + Math.max(listWidth, listFont.stringWidth(entries[index] + "    ")) < (x + listWidth) - scrollBarWidth)
                g.drawString(entries[index], x + marqueeOffset + Math.max(listWidth, listFont.stringWidth(entries[index] + "    ")), y + textBaseline, 20);
        }
    }

    public static void drawSoftKeys(Graphics g, int id, int left, int right, int y)
    {
        // Compares the id with the two image ids. The select image is anchored bottom-left (36) at
        // left and the back image bottom-right (40) at right. Ids -1 and -2 draw text labels at
        // the same corners.
        if(id == selectKeyId)
            g.drawImage(ImageCache.images[selectKeyId], left, y, 36);
        else
        if(id == backId)
            g.drawImage(ImageCache.images[backId], right, y, 40);
        else
        if(id == -1)
            GraphicsUtil.drawOutlinedText(g, "\u83dc\u5355", left, y, 36, 0xff000000, -1);
        else
        if(id == -2)
            GraphicsUtil.drawOutlinedText(g, "\u5546\u5e97", right, y, 40, 0xff000000, -1);
    }

    /**
     * Does nothing while sound is off; musicState 1 means playing. Mode 0 pauses and seeks to the
     * start, and mode 2 pauses in place. Mode 1 sets the volume and calls start(-1) unless the
     * music is already playing.
     */
    public void setSound(byte mode)
    {
        if(!soundOn)
            return;
        if(mode == 0)
        {
            if(musicState == 1)
            {
                musicState = 2;
                midi.pause();
                midi.seek(0L);
            }
        } else
        if(mode == 2)
        {
            if(musicState == 1)
            {
                musicState = 2;
                midi.pause();
            }
        } else
        if(mode == 1 && musicState != 1)
        {
            midi.setVolume(soundVolume);
            midi.start(-1);
            musicState = 1;
        }
    }

    private Main midlet;
    Display display;
    public static Random random;
    public boolean running;
    public boolean paused;
    /**
     * Counts frames since the last switch and wraps after 2520.
     */
    public static int frameCounter;
    /**
     * A counter shared by the screens. Negative values count up to 0 after entry, and positive
     * values count down to a delayed switch. Splash and exit use it as a plain frame count.
     */
    public static int stateTimer;
    /**
     * Image slot ids; -1 means no slot is held.
     */
    public static int imgP1 = -1;
    public static int imgScreen = -1;
    public static int imgTl = -1;
    public static int imgTa = -1;
    public static int selectKeyId = -1;
    public static int backId = -1;
    public static int iconId = -1;
    public static int imgTaskLabel = -1;
    public static int taskFrame = -1;
    public static int taskFrames = -1;
    public static int imgMail = -1;
    public static int imgP2 = -1;
    public static int n1Id = -1;
    public static int imgN2 = -1;
    public static int imgN3 = -1;
    public static int ui1Id = -1;
    public static int ui2Id = -1;
    public static int imgUi11 = -1;
    public static int rowFrameId = -1;
    public static int imgUi7 = -1;
    public static int cursorIconId = -1;
    public static int imgUi9 = -1;
    public static int imgUi10 = -1;
    public static int imgMenu1 = -1;
    public static int imgMenu2 = -1;
    public static int menu3Id = -1;
    public static int imgMenuS = -1;
    public static int imgMsn = -1;
    public static int textFrameId = -1;
    public static int imgUi12 = -1;
    public static int imgUi4 = -1;
    public static int imgReserved1 = -1;
    public static int imgReserved2 = -1;
    public static int imgReserved3 = -1;
    public static int imgReserved4 = -1;
    public static int imgReserved5 = -1;
    public static int imgReserved6 = -1;
    public static int reservedIds[];
    public static int imgLoading = -1;
    public static int resourceIconId = -1;
    public static int imgCk = -1;
    public static int imgMini = -1;
    /**
     * latestState is the requested screen and currentState the active one. They differ only
     * between a request and the next changeState().
     */
    public static int latestState;
    public static int currentState;
    public int previousState;
    public int nextState;
    public static ImageCache imageCache;
    public static Game game;
    public static ColoredTextLayout textLayout;
    public static MidiPlayer midi;
    public static RecordStorage recordStore;
    public boolean loadSaved;
    /**
     * The bytes of record 1: the volume, then the first-play flag.
     */
    public static byte settingsData[];
    public int spareInt4;
    public static Font font;
    public static Font mediumFont;
    public static int textBaseline;
    public static int fontHeight;
    public static byte lineHeight;
    private int keyIndex;
    private int releasedKeyCount;
    private int releasedKeys[];
    private int pressedKey;
    public boolean yesSelected;
    public byte exitChoice;
    public int yesWidth;
    public int noWidth;
    public int buttonHeight;
    public static boolean soundOn;
    /**
     * 1 means playing, 2 means paused or stopped, and 0 means no load has succeeded yet.
     */
    public static byte musicState;
    public static byte soundVolume;
    public static byte spareStaticByte1;
    public static byte musicId;
    public static boolean gameStarted;
    private static long frameStart;
    /**
     * sessionStart is the lastTime at which the current session began. playTime holds earlier
     * sessions in milliseconds and is updated when hidden or saving.
     */
    private static long sessionStart;
    private static long playTime;
    public int animTimer;
    public int scrollSpeed;
    public int animPhase;
    public int animLength;
    public byte selectedIndex;
    public byte spareByte1;
    public byte spareByte2;
    private int menuSpacing;
    private int menuItemHeight;
    private int menuY;
    public int scrollY;
    public int spareInt1;
    public byte scrollVelocity;
    public int loadTotal;
    public int loadProgress;
    public boolean interrupted;
    public int spareInt2;
    public int spareInt3;
    /**
     * Start time of the latest frame in milliseconds, used as the clock for sessions and save
     * timestamps.
     */
    public static long lastTime;
    public boolean fastMode;
    /**
     * 0 means no popup, 1 the action menu and 2 a confirmation.
     */
    public byte popupMode;
    public byte popupIndex;
    public byte recordCount;
    /**
     * 0 is save mode, with a new-record row; 1 is load mode.
     */
    public byte recordMode;
    /**
     * A count byte, then 18 bytes per save: slot id, save time, play time and chapter index.
     */
    public byte records[];
    public byte popupSize;
    public int popupWidth;
    public static int listPadX;
    public static int listOffsetY;
    public static int marqueeOffset;
    public static int listInsetY;
    public static int marqueeStep;
    public static int charLimits[];
    public static int listWidth;
    public static int listHeight;
    public static int listCount;
    public static int firstVisible;
    public static int lastVisible;
    public static int listCursor;
    public static int textMaxWidth;
    public static int rowY;
    public static int scrollBarHeight;
    public static byte rowHeight;
    public static byte visibleRows;
    public static byte scrollBarWidth;
    public static Font listFont;
    public static String entries[];
    public static int filteredIndices[];
    public static boolean firstPlay;
    public SmsMsg sms;
    public int smsRequest;
    public static byte spareStaticByte2;
    public Runtime runtime;
    public long frameTimeSum;
    public byte frameSamples;
    public long averageFrameTime;
}
