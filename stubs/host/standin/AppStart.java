/*
 * The start: launches the app under Robolectric as Android does (the Application, then the
 * launcher activity), with the server stand-in running, then plays the lines of the file that
 * -Dscript names: "tap <button text>", "back", or "<interface>.<method> [argument]". After each
 * line it prints what the app did. -Dagreement sets the agreement server's answer.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        Host host = new Host();
        host.server.agreement = System.getProperty("agreement", host.server.agreement);
        System.out.println("> start");
        host.launch();
        System.out.println(host.report());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (line.startsWith("tap ")) {
                    host.tap(line.substring(4));
                } else if (line.equals("back")) {
                    host.back();
                } else {
                    String[] call = line.split(" ", 2);
                    int dot = call[0].indexOf('.');
                    host.call(call[0].substring(0, dot), call[0].substring(dot + 1), call.length > 1 ? call[1] : "");
                }
            } catch (Exception e) {
                System.out.println("  error " + e);
            }
            System.out.println(host.report());
        }
        host.server.stop();
    }
}
