/*
 * The text of the help screen: what the program is, and each command with its keys from Keys.
 */
package ixsalin;

public class HelpFile {

    public String getText() {
        StringBuilder sb = new StringBuilder();
        sb.append("IxsaLin help\n\n");
        sb.append("IxsaLin is a full-screen text editor with nothing on screen but your text.\n");
        sb.append("Type to write; the commands below are given by these keys.\n\n");
        for (String command : Keys.listCommands()) {
            sb.append(StringUtils.spaces(4)).append(command).append(": ")
              .append(Keys.getEnglishKeyStringForCommand(command)).append('\n');
        }
        sb.append("\nPress ").append(Keys.getEnglishKeyStringForCommand("exit help screen"))
          .append(" to leave this help screen and return to your text.\n");
        return sb.toString();
    }
}
