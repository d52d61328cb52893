import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Runs an event script: a UTF-8 text resource with one command a line. While a script runs,
 * switches[10] is 0, so the hero cannot be walked by hand.
 */
public final class ScriptRunner {
   public int[] switches = new int[16];
   public boolean waiting;
   private String[] lines;
   private int line;
   private FightScene fight;

   public final void run(String path) {
      try {
         InputStream input = this.getClass().getResourceAsStream(path);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         int b;
         while ((b = input.read()) != -1) {
            bytes.write(b);
         }
         input.close();
         // The script is read whole, then split on newlines. trim also drops a carriage return.
         String text = new String(bytes.toByteArray(), "UTF-8");
         Vector found = new Vector();
         int start = 0;
         for (int end; (end = text.indexOf('\n', start)) != -1; start = end + 1) {
            found.addElement(text.substring(start, end).trim());
         }
         // The last line is kept even when the text does not end in a newline.
         found.addElement(text.substring(start).trim());
         this.lines = new String[found.size()];
         found.copyInto(this.lines);
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }
      this.line = 0;
      this.fight = null;
      // Takes control from the hero until the script runs out.
      this.switches[10] = 0;
   }

   /**
    * Runs commands until one must wait: a dialog until FIRE, a walk until the hero arrives, a
    * battle while it lasts. Commands: say NAME text, add NAME n, move X Y, battle MONSTER COUNT,
    * end.
    */
   public final void step() {
      GameScreen screen = GameScreen.instance;
      // A battle that this script started and the hero fled stops the script where it is.
      if (this.fight != null && !screen.battleRunning) {
         if (this.fight.escaped) {
            this.line = this.lines.length;
         }
         this.fight = null;
      }
      // Runs commands within one frame until one has to wait.
      while (this.lines != null && !screen.dialogActive && !this.waiting && !screen.battleRunning) {
         if (this.line >= this.lines.length) {
            this.lines = null;
            // Gives control back when the last line is done.
            this.switches[10] = 1;
            return;
         }
         String command = this.lines[this.line++];
         int first = command.indexOf(' ');
         // Only the first two spaces split a command, so the rest may hold spaces. "say A hi
         // there" gives name "A" and text "hi there".
         int second = command.indexOf(' ', first + 1);
         // Lines without two spaces are skipped, except "end", which starts the ending and keeps
         // going.
         if (first == -1 || second == -1) {
            if (command.equals("end")) {
               screen.showEnding();
            }
            continue;
         }
         String name = command.substring(first + 1, second);
         String rest = command.substring(second + 1);
         if (command.startsWith("say ")) {
            screen.showDialog(name, Npc.getPortrait(name), rest);
         } else if (command.startsWith("add ")) {
            Npc.flags[Npc.indexOfName(name)] += Integer.parseInt(rest);
         } else if (command.startsWith("move ")) {
            // step stays blocked until waiting is cleared.
            this.waiting = true;
            GameScreen.playerData.setTarget(Integer.parseInt(name), Integer.parseInt(rest));
         } else if (command.startsWith("battle ")) {
            screen.startBattle(Monster.indexOfName(name), Integer.parseInt(rest));
            // Kept so the next step can tell whether the hero fled this battle.
            this.fight = screen.fight;
         }
      }
   }
}
