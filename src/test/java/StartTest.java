/*
 * Starts the game in the headless emulator and polls its fields by reflection while the splash
 * runs, recording each change of the phase field until masterState leaves 0 or nine seconds pass.
 * It then checks the phases came as 1, 2, 3 and that the game thread stayed the same object.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashPhasesRunOnTheGamesOwnThread() throws Exception {
        Phone phone = Phone.start();
        Thread thread = (Thread) Phone.get(phone.game, "gameThread");
        assertNotNull(thread);
        List<Integer> phases = new ArrayList<>();
        long end = System.currentTimeMillis() + 9000;
        while (Phone.getInt(phone.game, "masterState") == 0 && System.currentTimeMillis() < end) {
            int phase = Phone.getInt(phone.game, "game");
            // Only a change is recorded, so many polls during one phase add a single entry.
            if (phases.isEmpty() || phases.get(phases.size() - 1) != phase) {
                phases.add(phase);
            }
            Thread.sleep(20);
        }
        // Phase 3 hands over to the menu in the same paint that draws it
        phases.add(Phone.getInt(phone.game, "game"));
        assertEquals("[1, 2, 3]", phases.toString());
        assertSame(thread, Phone.get(phone.game, "gameThread"));
        phone.stop();
    }
}
