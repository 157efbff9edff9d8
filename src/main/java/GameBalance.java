/**
 * Static balance tables and lookup helpers: sprite start values, reward and
 * bonus arrays, outcome rolls and labels.
 */
public final class GameBalance {

	public static int rollCap = 100;

	/** Percentage-threshold table used by {@link #pickDrop}. */
	private static final short[][][] weightTable = {
		{ { 0, 9 }, { 1, 10 } }, // 0
		{ { 0, 60 }, { 1, 80 } }, // 1
		{ { 10, 9 }, { 11, 10 } }, // 2
		{ { 10, 60 }, { 11, 80 } }, // 3
		{ { 15, 9 }, { 16, 10 } }, // 4
		{ { 15, 60 }, { 16, 80 } }, // 5
		{ { 5, 9 }, { 6, 10 } }, // 6
		{ { 5, 60 }, { 6, 80 } }, // 7
		{ { 0, 8 }, { 1, 10 } }, // 8
		{ { 0, 60 }, { 1, 70 } }, // 9
		{ { 10, 8 }, { 11, 10 } }, // 10
		{ { 10, 60 }, { 11, 70 } }, // 11
		{ { 15, 8 }, { 16, 10 } }, // 12
		{ { 15, 60 }, { 16, 70 } }, // 13
		{ { 5, 8 }, { 6, 10 } }, // 14
		{ { 5, 60 }, { 6, 70 } }, // 15
	};

	/** Per-item outcome table. */
	public static final int[][][] eventTable = {
		{ { 5, 0 } },
		{ { 5, 1 } },
		{ { 5, 2 } },
		{ { 3, 3 } },
		{ { 2, 4 } },
		{ { 10, 5 } },
		{ { 1, 6 }, { 0, 7 }, { 1, 8 }, { 0, 9 } },
		{ { 5, 10 }, { 0, 11 }, { 5, 12 }, { 0, 13 } },
		{ { 0, 14 }, { 11, 15 } },
		{ { 5, 16 }, { 0, 17 } },
		{ { 1, 18 }, { 0, 19 }, { 1, 190 } },
		{ { 3, 20 }, { 0, 21 }, { 3, 22 }, { 0, 23 }, { 3, 24 }, { 0, 25 }, { 3, 26 }, { 0, 27 }, { 3, 191 } },
		{ { 12, 28 }, { 0, 29 } },
		{ { 5, 30 }, { 0, 31 } },
		{ { 0, 32 } },
		{ { 0, 33 }, { 5, 15 } },
		{ { 13, 140 } },
		{ { 0, 34 }, { 4, 35 }, { 0, 36 }, { 4, 196 }, { 0, 197 }, { 4, 198 }, { 0, 199 } },
		{ { 0, 37 }, { 5, 15 } },
		{ { 0, 38 } },
		{ { 0, 39 } },
		{ { 0, 40 } },
		{ { 6, 41 } },
		{ { 0, 42 }, { 6, 43 } },
		{ { 0, 44 }, { 2, 45 }, { 0, 46 }, { 5, 15 } },
		{ { 1, 47 }, { 0, 48 }, { 1, 49 } },
		{ { 0, 200 }, { 4, 201 }, { 4, 50 }, { 0, 51 }, { 4, 202 } },
		{ { 0, 52 }, { 2, 53 }, { 0, 54 }, { 2, 55 }, { 0, 56 }, { 2, 57 }, { 0, 58 }, { 2, 59 }, { 0, 60 } },
		{ { 1, 61 }, { 0, 62 } },
		{ { 2, 63 }, { 0, 64 }, { 2, 65 } },
		{ { 0, 66 } },
		{ { 0, 67 } },
		{ { 2, 68 }, { 0, 69 } },
		{ { 2, 70 } },
		{ { 2, 71 } },
		{ { 0, 72 }, { 1, 73 }, { 0, 74 } },
		{ { 0, 75 }, { 4, 76 }, { 0, 77 }, { 4, 78 } },
		{ { 0, 79 } },
		{ { 0, 80 }, { 1, 81 } },
		{ { 4, 82 }, { 2, 83 }, { 4, 84 } },
		{ { 0, 85 } },
		{ { 5, 165 }, { 0, 86 } },
		{ { 1, 158 }, { 0, 159 } },
		{ { 0, 87 }, { 2, 88 }, { 0, 89 }, { 2, 90 }, { 0, 91 }, { 2, 92 }, { 0, 93 }, { 2, 94 }, { 0, 95 }, { 2, 96 }, { 0, 97 }, { 2, 98 } },
		{ { 7, 99 }, { 0, 100 }, { 7, 101 }, { 2, 102 }, { 7, 103 }, { 2, 104 }, { 0, 105 }, { 7, 106 }, { 0, 107 }, { 7, 108 }, { 2, 109 }, { 7, 110 }, { 0, 111 }, { 7, 112 }, { 0, 113 }, { 7, 114 }, { 0, 115 }, { 7, 116 }, { 0, 117 }, { 7, 118 }, { 0, 119 } },
		{ { 0, 120 } },
		{ { 2, 121 }, { 7, 122 }, { 0, 123 }, { 2, 124 }, { 7, 125 }, { 2, 126 }, { 7, 209 }, { 2, 210 } },
		{ { 9, 127 }, { 7, 128 }, { 9, 129 }, { 7, 130 }, { 0, 131 } },
		{ { 0, 132 } },
		{ { 4, 137 } },
		{ { 4, 138 } },
		{ { 3, 135 } },
		{ { 11, 136 } },
		{ { 1, 133 } },
		{ { 1, 134 } },
		{ { 12, 139 } },
		{ { 9, 141 } },
		{ { 9, 142 } },
		{ { 7, 143 } },
		{ { 7, 144 } },
		{ { 14, 145 } },
		{ { 1, 146 } },
		{ { 3, 147 }, { 0, 148 }, { 3, 149 } },
		{ { 0, 150 }, { 4, 151 }, { 0, 152 }, { 4, 153 }, { 0, 154 }, { 4, 155 }, { 0, 156 }, { 4, 157 } },
		{ { 0, 160 }, { 2, 161 }, { 0, 162 }, { 2, 252 }, { 0, 253 }, { 2, 254 }, { 0, 255 }, { 2, 256 }, { 0, 257 }, { 2, 258 } },
		{ { 0, 163 }, { 4, 164 } },
		{ { 1, 166 }, { 0, 167 } },
		{ { 5, 168 }, { 0, 169 } },
		{ { 0, 170 }, { 14, 171 }, { 7, 172 }, { 14, 173 }, { 0, 174 }, { 7, 175 } },
		{ { 0, 176 } },
		{ { 7, 177 } },
		{ { 0, 178 } },
		{ { 8, 179 }, { 0, 180 }, { 8, 259 }, { 0, 260 }, { 8, 261 }, { 0, 262 }, { 8, 263 }, { 0, 264 }, { 8, 265 }, { 0, 266 }, { 8, 267 }, { 0, 268 }, { 8, 269 }, { 0, 270 }, { 8, 271 }, { 0, 272 }, { 8, 273 }, { 0, 274 }, { 8, 275 }, { 8, 181 } },
		{ { 8, 182 }, { 0, 183 }, { 8, 184 } },
		{ { 0, 185 }, { 8, 276 }, { 2, 277 }, { 0, 278 }, { 2, 279 }, { 0, 280 }, { 8, 281 }, { 2, 282 }, { 8, 283 }, { 0, 284 }, { 8, 285 }, { 0, 286 }, { 2, 287 }, { 8, 288 }, { 0, 289 }, { 2, 290 }, { 0, 291 }, { 8, 292 }, { 2, 293 }, { 0, 294 }, { 2, 295 }, { 0, 296 } },
		{ { 2, 222 }, { 0, 223 }, { 2, 224 }, { 0, 225 }, { 2, 226 }, { 0, 227 }, { 2, 228 }, { 0, 229 }, { 2, 230 }, { 0, 231 }, { 2, 232 }, { 0, 233 }, { 2, 234 }, { 0, 235 }, { 2, 236 }, { 0, 237 }, { 2, 238 }, { 0, 239 }, { 2, 240 }, { 0, 241 }, { 2, 242 }, { 0, 243 }, { 2, 244 }, { 0, 245 }, { 2, 246 }, { 0, 247 }, { 2, 248 }, { 0, 249 }, { 2, 250 } },
		{ { 2, 297 }, { 0, 298 }, { 2, 299 }, { 0, 300 }, { 2, 301 }, { 0, 302 }, { 2, 303 } },
		{ { 0, 304 }, { 8, 305 }, { 2, 306 }, { 8, 307 }, { 2, 308 }, { 8, 309 }, { 2, 186 }, { 0, 187 } },
	};

	/** Shared empty table. */
	public static final short[][] emptyRows = new short[0][];

	/**
	 * Sets a sprite's starting values according to its id.
	 */
	public static void applySpriteDefaults(Sprite sprite) {
		// Only the fields named in a case are written, so every other field keeps whatever the
		// sprite held before the call; an id with no case, such as 28 or 29, leaves the sprite
		// unchanged.
		switch (sprite.spriteId) {
			case 0:
				sprite.actionType = 3;
				sprite.defaultFacing = 2;
				sprite.effectLimit = 20;
				sprite.height = 46;
				sprite.speed = 7;
				sprite.lastTrigger = 0;
				break;
			case 1:
				// The event values kind -27, offset -1 and priority 5 are always set together; the
				// same three assignments recur for ids 2, 3, 4 to 9, 140, 141 and one branch of
				// 10.
				sprite.event.kind = -27;
				sprite.event.offset = -1;
				sprite.event.priority = 5;
				sprite.height = 41;
				sprite.actionType = 3;
				sprite.defaultFacing = 2;
				sprite.effectLimit = 20;
				sprite.speed = 7;
				sprite.lastTrigger = -1;
				break;
			// Matches id 1 except that effectLimit is not assigned, so it keeps its prior value.
			case 2:
				sprite.event.kind = -27;
				sprite.event.offset = -1;
				sprite.event.priority = 5;
				sprite.height = 41;
				sprite.actionType = 3;
				sprite.defaultFacing = 2;
				sprite.speed = 7;
				sprite.lastTrigger = -1;
				break;
			case 3:
				sprite.height = 38;
				sprite.actionType = 3;
				sprite.defaultFacing = 2;
				sprite.speed = 3;
				sprite.sightRange = 64;
				// The event values are set on every level except 19; on level 19 they are set only
				// once node 15 has category 4.
				if (Game.levelId != 19 || SymbolTable.nodes[15].category == 4) {
					sprite.event.kind = -27;
					sprite.event.offset = -1;
					sprite.event.priority = 5;
				}
				sprite.lastTrigger = -1;
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			// Ids 140 and 141 share the group with 4 to 9 and get identical values.
			case 140:
			case 141:
				sprite.height = 42;
				sprite.actionType = 1;
				sprite.event.kind = -27;
				sprite.event.offset = -1;
				sprite.event.priority = 5;
				sprite.lastTrigger = -1;
				break;
			case 10:
				sprite.height = 62;
				// Reads the state of the current planet slot: any nonzero state gives actionType
				// 1, state 0 gives 3.
				if (GameState.planetStates[Game.planetSlot] != 0) {
					sprite.actionType = 1;
				} else {
					sprite.actionType = 3;
				}
				// The mask 0xe tests bits 1 to 3 of levelFlags. For example, flags 0x1 give 0 and
				// take the event branch, while flags 0x4 give 4 and take the else branch with
				// maxHealth 1000.
				if ((Game.levelFlags & 0xe) == 0) {
					sprite.event.kind = -27;
					sprite.event.offset = -1;
					sprite.event.priority = 5;
				} else {
					if (Game.levelId == 30) {
						sprite.type = 3;
					} else {
						sprite.type = 1;
						// lastTrigger is only written here; on level 30 and in the event branch it
						// keeps its earlier value.
						sprite.lastTrigger = 0;
					}
					sprite.effectLimit = 0;
					sprite.maxHealth = 1000;
				}

				break;
			case 11:
				sprite.actionType = 1;
				sprite.effectLimit = 10;
				sprite.height = 32;
				sprite.maxHealth = 400;
				sprite.attackPower = 20;
				sprite.delayTicks = 5;
				sprite.soundIndex = 400;
				sprite.idleLimit = 80;
				sprite.lastTrigger = 2;
				break;
			case 12:
				sprite.actionType = 0;
				sprite.effectLimit = 10;
				sprite.height = 16;
				sprite.maxHealth = 10;
				sprite.attackPower = 5;
				sprite.speed = 2;
				sprite.sightRange = 64;
				sprite.lastType = 8;
				sprite.flagB = true;
				sprite.delayTicks = 5;
				sprite.lastTrigger = 2;
				break;
			case 13:
				sprite.actionType = 4;
				sprite.effectLimit = 10;
				sprite.height = 32;
				sprite.speed = 3;
				sprite.sightRange = 64;
				sprite.lastType = 24;
				sprite.maxHealth = 150;
				sprite.attackPower = 40;
				sprite.delayTicks = 5;
				sprite.soundIndex = 200;
				sprite.idleLimit = 10;
				sprite.lastTrigger = 2;
				break;
			case 14:
				sprite.actionType = 4;
				sprite.effectLimit = 10;
				sprite.height = 32;
				sprite.speed = 3;
				sprite.sightRange = 64;
				sprite.lastType = 32;
				sprite.maxHealth = 460;
				sprite.attackPower = 88;
				sprite.delayTicks = 5;
				sprite.soundIndex = 200;
				sprite.idleLimit = 10;
				sprite.lastTrigger = 2;
				break;
			case 15:
				sprite.actionType = 4;
				sprite.effectLimit = 10;
				sprite.height = 32;
				sprite.speed = 4;
				sprite.sightRange = 64;
				sprite.lastType = 8;
				sprite.maxHealth = 400;
				sprite.attackPower = 60;
				sprite.flagB = true;
				sprite.delayTicks = 5;
				sprite.soundIndex = 200;
				sprite.idleLimit = 10;
				sprite.lastTrigger = 2;
				break;
			case 16:
				sprite.actionType = 4;
				sprite.effectLimit = 10;
				sprite.height = 32;
				sprite.speed = 3;
				sprite.sightRange = 64;
				sprite.lastType = 32;
				sprite.maxHealth = 100;
				sprite.attackPower = 30;
				sprite.delayTicks = 5;
				sprite.soundIndex = 200;
				sprite.idleLimit = 10;
				sprite.lastTrigger = 2;
				break;
			case 17:
				sprite.actionType = 1;
				sprite.height = 40;
				sprite.speed = 10;
				sprite.lastType = 112;
				sprite.maxHealth = 600;
				sprite.attackPower = 90;
				sprite.delayTicks = 5;
				sprite.soundIndex = 200;
				sprite.idleLimit = 10;
				sprite.maxSteps = 0;
				sprite.flagB = true;
				sprite.lastTrigger = 2;
				break;
			case 18:
				sprite.actionType = 4;
				sprite.effectLimit = 10;
				sprite.height = 32;
				sprite.speed = 5;
				sprite.sightRange = 64;
				sprite.lastType = 40;
				sprite.maxHealth = 200;
				sprite.attackPower = 50;
				sprite.delayTicks = 5;
				sprite.soundIndex = 200;
				sprite.idleLimit = 10;
				sprite.lastTrigger = 2;
				break;
			case 19:
				sprite.actionType = 4;
				sprite.effectLimit = 10;
				sprite.height = 42;
				sprite.speed = 4;
				sprite.sightRange = 64;
				sprite.lastType = 32;
				sprite.maxHealth = 400;
				sprite.attackPower = 80;
				sprite.delayTicks = 5;
				sprite.soundIndex = 200;
				sprite.lastTrigger = 2;
				break;
			case 20:
				sprite.actionType = 4;
				sprite.effectLimit = 10;
				sprite.height = 32;
				sprite.speed = 3;
				sprite.sightRange = 64;
				sprite.lastType = 28;
				sprite.maxHealth = 250;
				sprite.attackPower = 30;
				sprite.delayTicks = 5;
				sprite.soundIndex = 200;
				sprite.idleLimit = 10;
				sprite.lastTrigger = 2;
				break;
			case 21:
				sprite.actionType = 4;
				sprite.effectLimit = 10;
				sprite.height = 55;
				sprite.speed = 2;
				sprite.sightRange = 64;
				sprite.lastType = 105;
				// Stats depend on planetKind. For example, kind 5 gives 320 health and 70 attack,
				// and any kind not listed, such as 6, falls to 400 and 80.
				if (Game.planetKind == 3) {
					sprite.maxHealth = 70;
					sprite.attackPower = 40;
				} else if (Game.planetKind == 4) {
					sprite.maxHealth = 180;
					sprite.attackPower = 40;
				} else if (Game.planetKind == 5) {
					sprite.maxHealth = 320;
					sprite.attackPower = 70;
				} else if (Game.planetKind == 7) {
					sprite.maxHealth = 350;
					sprite.attackPower = 80;
				} else if (Game.planetKind == 8) {
					sprite.maxHealth = 300;
					sprite.attackPower = 55;
				} else {
					sprite.maxHealth = 400;
					sprite.attackPower = 80;
				}
				sprite.delayTicks = 5;
				sprite.soundIndex = 200;
				sprite.idleLimit = 10;
				sprite.lastTrigger = 1;
				break;
			case 22:
				sprite.actionType = 4;
				sprite.effectLimit = 10;
				sprite.height = 53;
				sprite.speed = 3;
				sprite.sightRange = 64;
				sprite.lastType = 58;
				// Same ladder of planet kinds as id 21, with its own numbers; an unlisted kind
				// gives 500 health and 70 attack.
				if (Game.planetKind == 3) {
					sprite.maxHealth = 100;
					sprite.attackPower = 30;
				} else if (Game.planetKind == 4) {
					sprite.maxHealth = 240;
					sprite.attackPower = 50;
				} else if (Game.planetKind == 5) {
					sprite.maxHealth = 400;
					sprite.attackPower = 75;
				} else if (Game.planetKind == 7) {
					sprite.maxHealth = 450;
					sprite.attackPower = 75;
				} else if (Game.planetKind == 8) {
					sprite.maxHealth = 350;
					sprite.attackPower = 50;
				} else {
					sprite.maxHealth = 500;
					sprite.attackPower = 70;
				}
				sprite.delayTicks = 5;
				sprite.soundIndex = 200;
				sprite.idleLimit = 10;
				sprite.lastTrigger = 1;
				break;
			case 23:
				sprite.actionType = 4;
				sprite.effectLimit = 10;
				sprite.height = 45;
				sprite.speed = 4;
				sprite.sightRange = 64;
				sprite.lastType = 48;
				sprite.maxHealth = 350;
				sprite.attackPower = 90;
				sprite.delayTicks = 5;
				sprite.soundIndex = 200;
				sprite.idleLimit = 10;
				sprite.lastTrigger = 2;
				break;
			case 24:
				sprite.actionType = 4;
				sprite.effectLimit = 10;
				sprite.height = 28;
				sprite.speed = 4;
				sprite.sightRange = 64;
				sprite.lastType = 48;
				sprite.maxHealth = 600;
				sprite.attackPower = 135;
				sprite.delayTicks = 5;
				sprite.soundIndex = 200;
				sprite.idleLimit = 10;
				sprite.lastTrigger = 2;
				break;
			case 25:
				sprite.actionType = 4;
				sprite.effectLimit = 10;
				sprite.height = 28;
				sprite.speed = 4;
				sprite.sightRange = 64;
				sprite.lastType = 32;
				sprite.maxHealth = 750;
				sprite.attackPower = 135;
				sprite.delayTicks = 5;
				sprite.soundIndex = 200;
				sprite.idleLimit = 10;
				sprite.lastTrigger = 1;
				break;
			case 26:
				sprite.actionType = 4;
				sprite.effectLimit = 10;
				sprite.height = 42;
				sprite.speed = 4;
				sprite.sightRange = 64;
				sprite.lastType = 64;
				sprite.maxHealth = 820;
				sprite.attackPower = 150;
				sprite.delayTicks = 5;
				sprite.soundIndex = 200;
				sprite.idleLimit = 10;
				sprite.lastTrigger = 1;
				break;
			case 27:
				sprite.actionType = 1;
				sprite.effectLimit = 10;
				sprite.height = 45;
				sprite.lastType = 127;
				sprite.maxHealth = 600;
				sprite.attackPower = 180;
				sprite.delayTicks = 5;
				sprite.idleLimit = 10;
				sprite.lastTrigger = 1;
				break;
			case 30:
				sprite.height = 42;
				sprite.effectLimit = 10;
				sprite.actionType = 1;
				sprite.speed = 4;
				sprite.sightRange = 64;
				sprite.lastType = 32;
				sprite.maxHealth = 50;
				sprite.attackPower = 8;
				sprite.delayTicks = 5;
				sprite.idleLimit = 10;
				sprite.lastTrigger = 0;
				break;
			case 31:
				sprite.height = 42;
				sprite.effectLimit = 10;
				sprite.actionType = 1;
				sprite.speed = 4;
				sprite.sightRange = 64;
				sprite.lastType = 80;
				sprite.maxHealth = 40;
				sprite.attackPower = 10;
				sprite.delayTicks = 5;
				sprite.idleLimit = 15;
				sprite.lastTrigger = 0;
				break;
			// Unlike the combat ids, no height, effectLimit or lastTrigger is set, and speed and
			// sightRange are forced to 0.
			case 40:
				sprite.flagB = true;
				sprite.attackPower = 20;
				sprite.actionType = 4;
				sprite.speed = 0;
				sprite.sightRange = 0;
				sprite.maxSteps = 0;
				sprite.idleLimit = 20;
				break;
			case 41:
				sprite.actionType = 1;
				sprite.maxSteps = 0;
				sprite.stepping = 0;
				sprite.idleLimit = 20;
				sprite.flagB = true;
				break;
			case 42:
				sprite.attackPower = 30;
				sprite.actionType = 1;
				break;
			case 43:
				sprite.attackPower = 30;
				sprite.actionType = 1;
				break;
			case 130:
				sprite.actionType = 4;
				sprite.effectLimit = 10;
				sprite.height = 127;
				sprite.speed = 6;
				sprite.sightRange = 320;
				sprite.lastType = 80;
				sprite.maxHealth = 8000;
				sprite.attackPower = 150;
				sprite.delayTicks = 5;
				sprite.idleLimit = 50;
				sprite.lastTrigger = 1;
				break;
			case 131:
				sprite.actionType = 1;
				sprite.effectLimit = 10;
				sprite.height = 127;
				sprite.speed = 6;
				sprite.sightRange = 320;
				sprite.lastType = 64;
				sprite.maxHealth = 30000;
				sprite.attackPower = 300;
				sprite.delayTicks = 5;
				sprite.idleLimit = 10;
				sprite.lastTrigger = 1;
				break;
			// These ids only have stepping and maxSteps cleared.
			case 150:
			case 165:
			case 166:
				sprite.stepping = 0;
				sprite.maxSteps = 0;
				break;
			case 164:
				sprite.height = 80;
				break;

			default:
				break;
		}
	}

	/**
	 * The body is empty, so a call has no effect for any type.
	 */
	public static void noOpHook(short type) {
	}

	/**
	 * The switch has only a default branch, so every type yields 0.
	 */
	public static int zeroValue(short type) {
		switch (type) {
		default:
			return 0;
		}

	}

	/**
	 * With a 40% chance, raises one capped counter, amount depending on type.
	 */
	public static void dropOres(short type) {
		// Only rolls below 40 pay out. Each award adds to one ores entry and clamps it at 999
		// before casting back to short; for example, 997 plus 5 gives 1002, stored as 999.
		if (GraphicsUtil.randomInt(100) < 40) {
			switch (type) {
			case 19:
				GameState.ores[1] = (short) Math.min(999, GameState.ores[1] + 5);
				break;
			case 13:
			case 16:
			case 18:
			case 20:
				GameState.ores[0] = (short) Math.min(999, GameState.ores[0] + 5);
				break;
			case 11:
			case 14:
			case 17:
				GameState.ores[2] = (short) Math.min(999, GameState.ores[2] + 5);
				break;
			case 15:
				GameState.ores[3] = (short) Math.min(999, GameState.ores[3] + 25);
				break;
			case 21:
				// Which ore type 21 gives depends on planetKind. A kind other than 3, 4, 5, 7 or 8
				// awards nothing even when the roll passed.
				if (Game.planetKind == 3 || Game.planetKind == 4) {
					GameState.ores[3] = (short) Math.min(999, GameState.ores[3] + 25);
				} else if (Game.planetKind == 7) {
					GameState.ores[5] = (short) Math.min(999, GameState.ores[5] + 5);
				} else if (Game.planetKind == 5) {
					GameState.ores[7] = (short) Math.min(999, GameState.ores[7] + 5);
				} else if (Game.planetKind == 8) {
					GameState.ores[8] = (short) Math.min(999, GameState.ores[8] + 25);
				}
				break;
			// Type 22 uses exactly the same planetKind rules and amounts as type 21.
			case 22:
				if (Game.planetKind == 3 || Game.planetKind == 4) {
					GameState.ores[3] = (short) Math.min(999, GameState.ores[3] + 25);
				} else if (Game.planetKind == 7) {
					GameState.ores[5] = (short) Math.min(999, GameState.ores[5] + 5);
				} else if (Game.planetKind == 5) {
					GameState.ores[7] = (short) Math.min(999, GameState.ores[7] + 5);
				} else if (Game.planetKind == 8) {
					GameState.ores[8] = (short) Math.min(999, GameState.ores[8] + 25);
				}
				break;
			// Last case, so leaving out break still ends the switch.
			case 23:
				GameState.ores[6] = (short) Math.min(999, GameState.ores[6] + 20);
			}
		}

	}

	/**
	 * Returns 21 when the event for type 15 fires, else -1.
	 */
	public static short dropQuestItem(short type) {
		// The && chain short-circuits, so the random roll is drawn only when both node checks pass
		// and the type is 15. Once node 5 is moved to category 4 below, the first test fails and
		// later calls return -1.
		if (SymbolTable.nodes[5].category == 1 && SymbolTable.nodes[23].category == 4 && type == 15
				&& GraphicsUtil.randomInt(100) < 30)
		{
			// Only the last inventory entry with id 21 is checked.
			for (int k = GameState.itemCount - 1; k >= 0; k--) {
				if (GameState.itemIds[k] == 21) {
					// Only an exact count of 9 advances node 5; any other count leaves it, yet 21
					// is still returned.
					if (GameState.itemCounts[k] == 9) {
						SymbolTable.nodes[5].category = 4;

					}
					// Stops at the first match from the end, whether or not the count was 9.
					break;
				}
			}
			return 21;
		}
		return (short) (-1);
	}

	/**
	 * Returns the rolled value, or -1 if nothing was rolled.
	 */
	public static short pickDrop(short type, boolean flag) {
		// Each weightTable entry holds two rows of value and cumulative upper threshold. The flag
		// picks the odd-numbered entry of each pair, which has the higher thresholds, so true
		// makes a drop far more likely.
		short[][] weights;
		switch (type) {
		case 11:
		case 15:
			weights = flag ? weightTable[3] : weightTable[2];
			break;
		case 13:
		case 17:
			weights = flag ? weightTable[5] : weightTable[4];
			break;
		case 14:
		case 18:
			weights = flag ? weightTable[7] : weightTable[6];
			break;
		case 16:
		case 19:
		case 20:
			weights = flag ? weightTable[1] : weightTable[0];
			break;
		// Type 24 shares its tables with 13 and 17, and type 23 below shares with 14 and 18.
		case 24:
			weights = flag ? weightTable[5] : weightTable[4];
			break;
		case 23:
			weights = flag ? weightTable[7] : weightTable[6];
			break;
		case 21:
			// For type 21 the table also depends on planetKind; kinds 4 and 7 map to the same
			// entries, and unlisted kinds use entries 2 and 3.
			if (Game.planetKind == 3) {
				weights = flag ? weightTable[11] : weightTable[10];
			} else if (Game.planetKind == 4) {
				weights = flag ? weightTable[15] : weightTable[14];
			} else if (Game.planetKind == 7) {
				weights = flag ? weightTable[15] : weightTable[14];
			} else if (Game.planetKind == 5) {
				weights = flag ? weightTable[9] : weightTable[8];
			} else if (Game.planetKind == 8) {
				weights = flag ? weightTable[13] : weightTable[12];
			} else {
				weights = flag ? weightTable[3] : weightTable[2];
			}
			break;
		case 22:
			// Type 22 uses a different mapping of planet kinds from type 21; unlisted kinds use
			// entries 0 and 1.
			if (Game.planetKind == 3) {
				weights = flag ? weightTable[13] : weightTable[12];
			} else if (Game.planetKind == 4) {
				weights = flag ? weightTable[9] : weightTable[8];
			} else if (Game.planetKind == 7) {
				weights = flag ? weightTable[13] : weightTable[12];
			} else if (Game.planetKind == 5) {
				weights = flag ? weightTable[11] : weightTable[10];
			} else if (Game.planetKind == 8) {
				weights = flag ? weightTable[15] : weightTable[14];
			} else {
				weights = flag ? weightTable[1] : weightTable[0];
			}
			break;
		default:
			weights = null;
		}

		// Types with no table never roll and always return -1.
		if (weights == null) {
			return (short) (-1);
		}

		// Walks the rows until the roll is below a row's threshold. With entry 3, rows {10,60} and
		// {11,80}: a roll of 45 returns 10, a roll of 70 returns 11, and a roll of 85 moves past
		// the last row and returns -1.
		int roll = GraphicsUtil.randomInt(100);
		int index = 0;
		while (roll >= weights[index][1]) {
			++index;

			// Reaching the row count means the roll was at or above every threshold, so nothing
			// drops. With entry 0, only rolls 0 to 8 give 0 and a roll of 9 gives 1.
			if (index == weights.length) {
				return (short) (-1);
			}

		}
		return weights[index][0];
	}

	/**
	 * Only slot 0 has a cost, 20 plus 5 times the square of one less than its level; level 1 costs
	 * 20 and level 3 costs 20 + 4 × 5 = 40. Any other slot returns -1.
	 */
	public static final int computeCost(byte slot) {
		switch (slot) {
		case 0:
			return (20 + (GameState.weaponLevels[slot] - 1) * (GameState.weaponLevels[slot] - 1) * 5);
		default:
			return (-1);
		}

	}

	/**
	 * Returns a new nine-entry array with at most one nonzero position, chosen by slot and that
	 * slot's current level. Levels without a case, and slots above 3, give all zeros.
	 */
	public static final int[] upgradeCosts(int slot) {
		int[] bonuses = new int[9];
		switch (slot) {
		case 0:
			switch (GameState.weaponLevels[slot]) {
			case 1:
				bonuses[0] = 50;
				break;
			case 2:
				bonuses[0] = 250;
			}
			break;
		case 1:
			switch (GameState.weaponLevels[slot]) {
			case 1:
				bonuses[1] = 100;
				break;
			case 2:
				bonuses[1] = 100;
				break;
			case 3:
				bonuses[1] = 150;
				break;
			case 4:
				bonuses[1] = 200;
				break;
			case 5:
				// At level 5 the amount moves from position 1 to position 2; slots 2 and 3 shift
				// the same way at level 5.
				bonuses[2] = 200;
			}
			break;
		case 2:
			switch (GameState.weaponLevels[slot]) {
			case 1:
				bonuses[3] = 175;
				break;
			case 2:
				bonuses[3] = 200;
				break;
			case 3:
				bonuses[3] = 250;
				break;
			case 4:
				bonuses[3] = 325;
				break;
			case 5:
				bonuses[4] = 325;
			}

			break;
		case 3:
			switch (GameState.weaponLevels[slot]) {
			case 1:
				bonuses[5] = 250;
				break;
			case 2:
				bonuses[5] = 250;
				break;
			case 3:
				bonuses[5] = 400;
				break;
			case 4:
				bonuses[5] = 500;
				break;
			case 5:
				bonuses[6] = 500;
			}
			break;
		}
		return bonuses;
	}

	/**
	 * Each defence level from 2 to 8 fills a single position; level 1 or any level above 8 returns
	 * all zeros.
	 */
	public static final int[] defenceUpgradeCosts() {
		int[] bonuses = new int[9];
		switch (GameState.defenceLevel) {
		case 2:
			bonuses[0] = 100;
			break;
		case 3:
			bonuses[1] = 400;
			break;
		case 4:
			bonuses[3] = 250;
			break;
		case 5:
			bonuses[2] = 500;
			break;
		case 6:
			bonuses[4] = 500;
			break;
		case 7:
			bonuses[8] = 400;
			break;
		case 8:
			bonuses[7] = 400;
			break;
		}
		return bonuses;
	}

	/**
	 * Each ship level from 1 to 4 fills two adjacent positions with the same amount; level 5 and
	 * up returns zeros, matching offeredServices, which offers 43 only below level 5.
	 */
	public static final int[] shipUpgradeCosts() {
		int[] bonuses = new int[9];
		switch (GameState.shipLevel) {
		case 1:
			bonuses[1] = 10;
			bonuses[2] = 10;
			break;
		case 2:
			bonuses[3] = 25;
			bonuses[4] = 25;
			break;
		case 3:
			bonuses[5] = 40;
			bonuses[6] = 40;
			break;
		case 4:
			bonuses[7] = 60;
			bonuses[8] = 60;
		}
		return bonuses;
	}

	/**
	 * For slots 1 to 3 the position and amount switch once the level reaches 7. For example, slot
	 * 2 at level 6 sets position 2 to 2, and at level 7 sets position 4 to 3. Slot 0 and others
	 * give zeros.
	 */
	public static final int[] buyCosts(int slot) {
		int[] bonuses = new int[9];
		switch (slot) {
		case 1:
			if (GameState.weaponLevels[slot] < 7) {
				bonuses[1] = 2;
			} else {
				bonuses[3] = 3;
			}
			break;
		case 2:
			if (GameState.weaponLevels[slot] < 7) {
				bonuses[2] = 2;
			} else {
				bonuses[4] = 3;
			}
			break;
		case 3:
			if (GameState.weaponLevels[slot] < 7) {
				bonuses[5] = 2;
			} else {
				bonuses[7] = 3;
			}
			break;
		default:
			break;
		}
		return bonuses;
	}

	/**
	 * Picks the action code for a location kind and tier, or -1 when none
	 * applies. Kinds 0 and 1 continue into the rules of kind 2, and those into
	 * the shared rules.
	 */
	public static final int pickLine(int kind, int tier) {
		// Control runs in up to three stages. The kind switch either returns or picks a stage:
		// kind 1 falls into the tier switch just below, kind 2 jumps past it to the middle stage,
		// and kinds 6, 9, 19, 23, 30 and 44 jump straight to the final tier switch.
		sharedRules: {
			stationRules: {
				switch (kind) {
				case 0:
					switch (tier) {
					case 1:
						if (GraphicsUtil.randomInt(2) == 0) {
							return 53;
						} else {
							return 54;
						}
					case 2:
						return 52;
					case 4:
						return 5;
					case 6:
						return 4;
					default:
						// Any tier without its own case picks 0, 1 or 2 at random, so tier 3
						// behaves like this as well.
						switch (GraphicsUtil.randomInt(3)) {
						case 0:
							return 0;
						case 1:
							return 1;
						case 2:
							return 2;
						} // end switch
						break;
					}
					break;
				case 1:
					break;
				case 2:
					break stationRules;
				case 6:
				case 9:
				case 19:
				case 23:
				case 30:
				case 44:
					break sharedRules;
				// Kind 24 returns in every branch: tiers 1 to 4 have fixed rules and any other
				// tier picks 56 or 57.
				case 24:
					switch (tier) {
					case 1:
						if (GraphicsUtil.randomInt(2) == 0) {
							return 58;
						}
						return 59;
					case 2:
					case 3:
						return 4;
					case 4:
						if (GraphicsUtil.randomInt(2) == 0) {
							return 53;
						}
						return 54;
					}
					if (GraphicsUtil.randomInt(2) == 0) {
						return 56;
					}
					return 57;
				default:
					return -1;
				}

				// Each check pairs a node with category 1 and a prerequisite node with category 4,
				// then sets the first node to 4 so the grant happens only once. The order matters:
				// node 34 is tested before node 3, so its grant wins when both apply.
				switch (tier) {
				case 1:
					if (SymbolTable.nodes[34].category == 1 && SymbolTable.nodes[33].category == 4) {
						SymbolTable.nodes[34].category = 4;
						GameState.unlockedWeapons = 2;
						return 62;
					}

					if (SymbolTable.nodes[3].category == 1 && SymbolTable.nodes[2].category == 4) {
						SymbolTable.nodes[3].category = 4;

						// Raises the defence level to at least 2 without lowering it: level 1
						// becomes 2, level 5 stays 5.
						GameState.defenceLevel = (byte) Math.max(GameState.defenceLevel, 2);
						GameState.unlockedWeapons = 1;
						GameState.selectedWeapon = 1;
						return 11;
					}

					if (GraphicsUtil.randomInt(2) == 0) {
						return 3;
					}
					return 51;
				case 2:
					if (SymbolTable.nodes[6].category == 1 && SymbolTable.nodes[3].category == 4) {
						SymbolTable.nodes[6].category = 4;

						// Adds 10 ammo to the selected weapon, capped at 99; for example, 95 plus
						// 10 gives 99.
						GameState.ammo[GameState.selectedWeapon] = Math.min(99, GameState.ammo[GameState.selectedWeapon] + 10);

						return 12;
					}
					return 55;
				case 3:
					if (SymbolTable.nodes[36].category == 1 && SymbolTable.nodes[35].category == 4) {
						SymbolTable.nodes[36].category = 4;

						// After node 36 is granted, node 22's state picks between two codes.
						if (SymbolTable.nodes[22].category == 4) {
							return 43;
						} else {
							return 64;
						}
					}
					return 4;
				}
			}

			// Reached for kind 2, and for kind 1 on tiers outside 1 to 3; for example, kind 1 at
			// tier 4 returns 16 here. A tier with no case falls through to the final switch.
			switch (tier) {
			case 1:
				if (SymbolTable.nodes[35].category == 1 && SymbolTable.nodes[34].category == 4) {
					SymbolTable.nodes[35].category = 4;
					// Takes ten of item 21, the item that dropQuestItem returns.
					GameState.removeItem((short) 21, 10);
					return 63;
				}

				if (SymbolTable.nodes[17].category == 1 && SymbolTable.nodes[16].category == 4) {
					SymbolTable.nodes[17].category = 4;
					GameState.mode = 2;
					// The mail index sits 14 past the planet entries, so mailSender gives
					// planetNames[15] and mailText gives shopItemDescriptions[17] for it.
					Game.addMail(14 + Assets.planetIds.length, (byte) 1);
					return 26;
				}

				// The ore check comes before the subtraction, so ores[4] cannot be pushed below 0
				// here.
				if (SymbolTable.nodes[14].category == 1 && SymbolTable.nodes[13].category == 4 && GameState.ores[4] >= 20) {
					SymbolTable.nodes[14].category = 4;
					GameState.ores[4] = (short) (GameState.ores[4] - 20);
					return 65;
				}

				if (SymbolTable.nodes[12].category == 1 && SymbolTable.nodes[11].category == 4) {
					SymbolTable.nodes[12].category = 4;
					return 17;
				}

				if (GraphicsUtil.randomInt(2) == 0) {
					return 49;
				}
				return 50;
			case 2:
				return 4;
			case 3:
				if (GraphicsUtil.randomInt(2) == 0) {
					return 53;
				}
				return 54;
			case 4:
				return 16;
			}
		}

		switch (tier) {
		case 2:
			// Only tier 2 yields a line here, 0, 1 or 2; every other tier, and every switch that
			// fell through, ends at -1.
			switch (GraphicsUtil.randomInt(3)) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			}
		default:
			return (-1);
		}

	}

	/**
	 * Collects the offered candidates; element 0 holds the filled length
	 * (count + 1), the candidates start at index 1.
	 */
	public static final int[] offeredServices(int kind, int tier) {
		// Seven slots leave room for at most six candidates, and no branch below adds more than
		// two. With no candidates, element 0 is 1. For example, kind 0 at tier 3 with 46 and 47
		// both available gives {3, 46, 47, 0, 0, 0, 0}.
		int[] options = new int[7];
		int count = 1;

		switch (kind) {
		case 0:
			switch (tier) {
			case 2:
				if (SymbolTable.isAvailable(49)) {
					options[count++] = 49;
				}
				break;
			case 3:
				if (SymbolTable.isAvailable(46)) {
					options[count++] = 46;
				}
				if (SymbolTable.isAvailable(47)) {
					options[count++] = 47;
				}
				break;
			case 4:
				if (SymbolTable.isAvailable(44)) {
					options[count++] = 44;
				}

			} // end switch
			break;
		case 1:
			switch (tier) {
			case 1:
				// Offers nothing while node 34 is pending, the case where pickLine would grant 62
				// first; otherwise node 3 must already have category 4.
				if (!(SymbolTable.nodes[34].category == 1 && SymbolTable.nodes[33].category == 4)) {
					if (SymbolTable.nodes[3].category == 4) {
						if (SymbolTable.isAvailable(41)) {
							// Scans weapon slots 3 down to 0 and adds 41 once if any slot is below
							// its maximum level; the break keeps 41 from being added twice.
							for (int k = 3; k >= 0; k--) {
								if (GameState.weaponLevels[k] < Assets.maxLevels[k]) {
									options[count++] = 41;
									break;
								}
							}
						}

						// Defence upgrades are offered only below level 8.
						if (SymbolTable.isAvailable(42) && GameState.defenceLevel < 8) {
							options[count++] = 42;
						}
					}
				}
				break;
			case 2:
				if (SymbolTable.nodes[6].category == 4) {
					if (SymbolTable.isAvailable(40)) {
						options[count++] = 40;
					}

					if (SymbolTable.isAvailable(48)) {
						options[count++] = 48;
					}
				}
			} // end switch
			break;
		case 2:
			switch (tier) {
			case 1:
				// The four conditions match pickLine's middle-stage tier-1 checks in the same
				// order, so 43 is offered only when none of those one-time grants would fire.
				if (SymbolTable.nodes[35].category == 1 && SymbolTable.nodes[34].category == 4
						|| SymbolTable.nodes[17].category == 1 && SymbolTable.nodes[16].category == 4
						|| SymbolTable.nodes[14].category == 1 && SymbolTable.nodes[13].category == 4 && GameState.ores[4] >= 20
						|| SymbolTable.nodes[12].category == 1 && SymbolTable.nodes[11].category == 4) {
					// Another event takes precedence here.
				} else {
					if (SymbolTable.isAvailable(43) && GameState.shipLevel < 5) {
						options[count++] = 43;
					}
				}
				break;
			case 4:
				if (SymbolTable.isAvailable(50)) {
					options[count++] = 50;
				}
			}
			// end switch
			break;
		case 6:
		case 9:
		case 19:
		case 23:
		case 30:
			switch (tier) {
			case 1:
				// Planet state 2 offers 39 and state 0 offers 38; any other state offers nothing.
				if (GameState.planetStates[Game.planetSlot] == 2) {
					if (SymbolTable.isAvailable(39)) {
						options[count++] = 39;
					}
				} else if (GameState.planetStates[Game.planetSlot] == 0) {
					if (SymbolTable.isAvailable(38)) {
						options[count++] = 38;
					}
				}
				break;
			case 2:
				if (SymbolTable.isAvailable(45)) {
					options[count++] = 45;
				}
			} // end switch
			break;
		case 44:
			switch (tier) {
			case 2:
				if (SymbolTable.isAvailable(45)) {
					options[count++] = 45;
				}
			} // end switch
			break;
		default:
		} // end switch

		// Storing count, not count minus one, lets callers loop from 1 while k < options[0].
		options[0] = count;
		return options;
	}

	/**
	 * Reuses offeredServices and returns true as soon as one candidate's node has category 3 and
	 * the candidate id is below 38; an empty list returns false right away.
	 */
	public static boolean hasTierThreeOption(int kind, int tier) {
		int[] options = offeredServices(kind, tier);
		if (options[0] == 1) {
			return false;
		}

		for (int k = 1; k < options[0]; k++) {
			if (SymbolTable.nodes[options[k]].category == 3 && options[k] < 38) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Like hasTierThreeOption, but checks for category 1.
	 */
	public static boolean hasTierOneOption(int kind, int tier) {
		int[] options = offeredServices(kind, tier);

		if (options[0] == 1) {
			return false;
		}

		for (int k = 1; k < options[0]; k++) {
			// Same scan as hasTierThreeOption, but the node must have category 1; the id must
			// still be below 38.
			if (SymbolTable.nodes[options[k]].category == 1 && options[k] < 38) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only a default branch exists, so every index returns -1.
	 */
	public static final int defaultIndex(int index) {
		switch (index) {
		default:
			return (-1);
		}

	}

	/**
	 * Only a default branch exists, so every index returns -1.
	 */
	public static final int fallbackIndex(int index) {
		switch (index) {
		default:
			return (-1);
		}
	}

	/**
	 * Fills one position of a nine-entry array with the time since that slot's last collection,
	 * divided by a per-slot interval and clamped to 0 to 50. For example, slot 2 with a gap of
	 * 250000 gives 250000 / 20000 = 12 at position 5, and slot 0 with a gap of 2000000 gives 200,
	 * clamped to 50 at position 1.
	 */
	public static final int[] planetOres(int slot, long now) {
		int[] bonuses = new int[9];

		long minutes = 0;
		int bonus = 0;

		// A slot outside 0 to 4 keeps bonus 0 and minutes 0, so the array is all zeros.
		switch (slot) {
		case 0:
			bonus = 1;
			minutes = (now - GameState.collectTimes[slot]) / 10000;
			break;
		case 1:
			bonus = 2;
			minutes = (now - GameState.collectTimes[slot]) / 10000;
			break;
		case 2:
			bonus = 5;
			minutes = (now - GameState.collectTimes[slot]) / 20000;
			break;
		case 3:
			bonus = 7;
			minutes = (now - GameState.collectTimes[slot]) / 30000;
			break;
		case 4:
			bonus = 4;
			minutes = (now - GameState.collectTimes[slot]) / 15000;
		}

		// The lower clamp turns a negative gap, where now is before the stored time, into 0.
		bonuses[bonus] = Math.min(50, Math.max(0, (int) minutes));
		return bonuses;
	}

	public static final String mailSender(int index) {
		// Indices below the planet count go through planetIds to a name; higher indices are
		// treated as offsets past the planet entries.
		if (index < Assets.planetIds.length) {
			return GameTextStrings.planetNames[Assets.planetIds[index]];
		}

		// Offsets 13 to 16 all give planetNames[15], and any offset above 16 returns Unknown.
		switch (index - Assets.planetIds.length) {
		case 0:
			return GameTextStrings.planetNames[0];
		case 1:
			return GameTextStrings.planetNames[1];
		case 2:
			return GameTextStrings.planetNames[1];
		case 3:
			return GameTextStrings.planetNames[4];
		case 4:
			return GameTextStrings.planetNames[2];
		case 5:
			return GameTextStrings.planetNames[0];
		case 6:
			return GameTextStrings.planetNames[2];
		case 7:
			return GameTextStrings.planetNames[2];
		case 8:
			return GameTextStrings.planetNames[0];
		case 9:
			return GameTextStrings.planetNames[2];
		case 10:
			return GameTextStrings.planetNames[0];
		case 11:
			return GameTextStrings.planetNames[2];
		case 12:
			return GameTextStrings.planetNames[14];
		case 13:
		case 14:
		case 15:
		case 16:
			return GameTextStrings.planetNames[15];

		default:
			return "Unknown";
		}

	}

	public static final String mailText(int index) {
		if (index < Assets.planetIds.length) {
			// For a planet entry, a nonzero state picks description 0 while lastTime is still
			// before that planet's attack time and description 1 after it; state 0 picks
			// description 2.
			if (GameState.planetStates[index] != 0) {
				if (GameCanvas.lastTime < GameState.attackTimes[index]) {
					return GameTextStrings.shopItemDescriptions[0];
				} else {
					return GameTextStrings.shopItemDescriptions[1];
				}
			} else {
				return GameTextStrings.shopItemDescriptions[2];
			}
		} else {
			// Other mail uses descriptions from 3 upward; offset 14 reads element 17.
			return GameTextStrings.shopItemDescriptions[index - Assets.planetIds.length + 3];
		}
	}

	/**
	 * Ignores both arguments and always returns -1.
	 */
	public static final int unusedCode(int a, int b) {
		return (-1);
	}

}
