/*
 * Keeps a static table, read from /npc/npc.bin, of each NPC's name plus sprite, portrait and
 * dialog file names, along with one flag byte per NPC saved in the "npc" record. Instances are
 * created by name, animate in their state, and run their dialog script when the player touches
 * them while facing direction 0. loadNpcTable must run before any other use because every method
 * reads its arrays.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Npc extends MovingSprite {
	public int typeIndex;
	public Script sprite;
	public static String[] names;
	public static String[] spriteNames;
	public static String[] imageNames;
	public static String[] dialogs;
	public static byte[] flags;
	public boolean talked = false;

	private Npc() {
	}

	private static void initFlags() {
		flags = new byte[names.length];
	}

	public static void saveFlags() {
		ResourceUtil.accessRecord(false, flags, "npc");
	}

	public static void loadFlags() {
		byte[] saved;
		// Copies as many saved bytes as fit in flags; when no record exists, all flags are reset
		// to zero.
		if ((saved = ResourceUtil.accessRecord(true, flags, "npc")) != null) {
			for (int i = 0; i < saved.length && i < flags.length; ++i) {
				flags[i] = saved[i];
			}

		} else {
			initFlags();
		}
	}

	public static void loadNpcTable() {
		// Expects a count byte followed by four length-prefixed strings per NPC. Read errors are
		// ignored, leaving the remaining entries null.
		DataInputStream input = new DataInputStream("".getClass().getResourceAsStream("/npc/npc.bin"));

		try {
			int count;
			flags = new byte[count = input.readByte()];
			names = new String[count];
			spriteNames = new String[count];
			imageNames = new String[count];
			dialogs = new String[count];

			for (int i = 0; i < count; ++i) {
				names[i] = ResourceUtil.readString(input);
				spriteNames[i] = ResourceUtil.readString(input);
				imageNames[i] = ResourceUtil.readString(input);
				dialogs[i] = ResourceUtil.readString(input);
			}

			input.close();

		} catch (Exception e) {
		}
	}

	/**
	 * Returns null for an unknown index; kind holds the table index, and state and direction both
	 * start as the given direction.
	 */
	private static Npc createNpc(int index, int tileX, int tileY, int direction) {
		if (index > -1 && index < names.length) {
			Npc npc;
			(npc = new Npc()).kind = index;
			npc.state = npc.direction = direction;
			npc.x = (tileX << 4) + 8;
			npc.y = (tileY << 4) + 8;
			npc.sprite = new Script((new StringBuffer()).append("/npc/").append(Npc.spriteNames[index]).toString());
			return npc;
		} else {
			return null;
		}
	}

	public static Npc createNpcByName(String name, int tileX, int tileY, int direction) {
		return createNpc(indexOfName(name), tileX, tileY, direction);
	}

	public static final int indexOfName(String name) {
		for (int i = 0; i < names.length; ++i) {
			if (name.equals(names[i])) {
				return i;
			}
		}

		return -1;
	}

	public static final Image getPortrait(String name) {
		int index;
		// An unknown name falls back to the hero portrait.
		return (index = indexOfName(name)) == -1
				? ResourceUtil.loadImage("/npc/hero.png")
				: ResourceUtil.loadImage((new StringBuffer()).append("/npc/").append(imageNames[index]).toString());
	}

	public final void paint(Graphics g) {
		int x = this.x - GameScreen.mapData.cameraX;
		int y = this.y - GameScreen.mapData.cameraY;
		this.sprite.paint(this.state, g, x, y);
	}

	public final void update() {
		this.sprite.play(this.state, 1);
		this.frame = this.sprite.getFrame(0);
		// Start the dialog once when the player touches this NPC while facing direction 0.
		if (GameScreen.playerData.direction == 0 && this.collidesWith(GameScreen.playerData)) {
			if (!this.talked) {
				GameScreen.instance.scriptRunner
						.run((new StringBuffer()).append("/npc/").append(dialogs[this.kind]).toString());
				this.talked = true;
			}
		} else {
			// Clearing the flag when contact ends lets the dialog start again on the next touch.
			this.talked = false;
		}

	}

	/**
	 * Also lowers the shared actor index so the update loop stays in step with the removal.
	 */
	public final void remove() {
		GameScreen.actors.removeElement(this);
		--GameScreen.actorIndex;
		// Also drops the sprite from the Script cache so it is no longer referenced there.
		Script.cache.remove((new StringBuffer()).append("/npc/").append(spriteNames[this.kind]).toString());
	}
}
