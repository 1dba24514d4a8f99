/*
 * Runs real Robocode battles and checks the packaged robot's results. Each battle registers this
 * instance as a listener for the run and removes it afterwards. The listener records, per turn,
 * whether the radar points at the enemy and which of its own bullets hit. The static walls
 * instance runs one 20-round battle when the class loads, and three tests read it.
 */
package solrilix;

import static org.junit.Assert.*;

import java.io.File;
import java.util.*;
import org.junit.Test;
import robocode.BattleResults;
import robocode.control.*;
import robocode.control.events.*;
import robocode.control.snapshot.*;
import robocode.util.Utils;

// Battles in the real engine, which loads the packaged jar from the robots folder.
public class MicroDalekIT extends BattleAdaptor {
    private static final RobocodeEngine engine = new RobocodeEngine(new File("target"));
    private final Set<Integer> roundsFound = new HashSet<>();
    private final Set<String> shots = new HashSet<>(), hits = new HashSet<>();
    private int radarHeld, radarKept;
    private BattleResults result;

    // One battle against a straight-line mover serves the fight, radar and gun tests.
    private static final MicroDalekIT walls = new MicroDalekIT().battle("sample.Walls");

    private MicroDalekIT battle(String enemy) {
        engine.addBattleListener(this);
        // Twenty rounds on an 800 by 600 field; true makes runBattle block until the battle ends,
        // so result is set before it is read.
        engine.runBattle(new BattleSpecification(20, new BattlefieldSpecification(800, 600),
                engine.getLocalRepository("solrilix.MicroDalek," + enemy)), true);
        engine.removeBattleListener(this);
        // Confirms that index 0 is MicroDalek, which onTurnEnded and onBattleCompleted both rely
        // on.
        assertEquals("solrilix.MicroDalek", result.getTeamLeaderName());
        return this;
    }

    @Override
    public void onTurnEnded(TurnEndedEvent event) {
        ITurnSnapshot turn = event.getTurnSnapshot();
        IRobotSnapshot me = turn.getRobots()[0], enemy = turn.getRobots()[1];
        // With atan2 taking dx before dy, 0 is north and angles grow clockwise, matching Robocode
        // headings: an enemy due east gives pi/2.
        double bearing = Math.atan2(enemy.getX() - me.getX(), enemy.getY() - me.getY());
        // 0.2 radians is about 11.5 degrees either side.
        boolean radarOn = Math.abs(Utils.normalRelativeAngle(bearing - me.getRadarHeading())) < 0.2;
        // The sweep takes 8 ticks, then one to turn back.
        if (radarOn && turn.getTurn() <= 10) roundsFound.add(turn.getRound());
        // Every live turn counts, so a lost lock shows.
        if (me.getEnergy() > 0 && enemy.getEnergy() > 0) {
            radarHeld++;
            if (radarOn) radarKept++;
        }
        for (IBulletSnapshot bullet : turn.getBullets()) {
            if (bullet.getOwnerIndex() == 0) {
                // Bullet ids restart each round, so the round prefix keeps them distinct, and the
                // set counts a bullet once across the many turns it is in flight.
                String id = turn.getRound() + ":" + bullet.getBulletId();
                shots.add(id);
                if (bullet.getState() == BulletState.HIT_VICTIM) hits.add(id);
            }
        }
    }

    @Override
    public void onBattleCompleted(BattleCompletedEvent event) {
        result = event.getIndexedResults()[0];
    }

    @Test
    public void jarLoadsAndWins() {
        assertEquals(1, walls.result.getRank());
    }

    @Test
    public void radarFindsEnemyInMostRoundsAndStaysOnIt() {
        assertTrue(walls.roundsFound.size() > 15);
        assertTrue(walls.radarKept > 0.95 * walls.radarHeld);
    }

    @Test
    public void gunHitsAboutHalfAgainstStraightMover() {
        // Aiming straight at it hits well under half.
        assertTrue(walls.hits.size() > 0.5 * walls.shots.size());
    }

    @Test
    public void movementWinsMostRoundsAgainstShooter() {
        // Runs a new battle on this test's own instance; more than 10 of 20 rounds must be won.
        assertTrue(battle("sample.TrackFire").result.getFirsts() > 10);
    }
}
