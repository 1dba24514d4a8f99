package solrilix;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

// Rules, driven through a peer that answers the getters (headings 0) and records the setters.
public class MicroDalekTest {
    /**
     * Copied into a HashMap because Map.of is immutable and the setters write into this map.
     */
    private final Map<String, Object> peer = new HashMap<>(Map.of("getX", 400.0, "getY", 300.0,
            "getBattleFieldWidth", 800.0, "getBattleFieldHeight", 600.0, "getVelocity", 8.0, "getTime", 1L));
    private final MicroDalek robot = new MicroDalek();
    private double energy = 100;

    public MicroDalekTest() {
        robot.setPeer((IAdvancedRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IAdvancedRobotPeer.class}, (proxy, method, args) -> {
                    // A getter with no stored value answers 0.0.
                    if (args == null) return peer.getOrDefault(method.getName(), 0.0);
                    // A setter stores its first argument under its own name, so a test reads what
                    // the robot set.
                    peer.put(method.getName(), args[0]);
                    return null;
                }));
    }

    // Scans an enemy moving at 8 px/tick, one energy point lower than the last scan: it fired.
    private double scan(double bearing, double distance, double heading, String setter) {
        // energy-- passes the current value and then lowers it, so each scan sees a one-point
        // drop.
        robot.onScannedRobot(new ScannedRobotEvent("enemy", energy--, Math.toRadians(bearing), distance,
                Math.toRadians(heading), 8));
        return (Double) peer.get(setter);
    }

    @Test
    public void reversesOnEveryShotThenOnEverySecondAfterHits() {
        // Before any hit, the move flips sign on every scan.
        for (double move : new double[] {100, -100, 100}) assertEquals(move, scan(0, 300, 0, "setMove"), 0);
        // Two shots for one hit: from now on it reverses on every second shot.
        robot.onHitByBullet(new HitByBulletEvent(0, null));
        // After one hit in three shots, the sign flips only every second shot.
        for (double move : new double[] {-100, -100, 100, 100}) assertEquals(move, scan(0, 300, 0, "setMove"), 0);
        peer.put("getTime", 9L);
        assertEquals(-5, scan(0, 300, 0, "setMove"), 0);
    }

    @Test
    public void nearWallHeadsForEnemyWithCappedTurn() {
        scan(0, 300, 0, "setMove");
        assertEquals(-100, scan(0, 300, 0, "setMove"), 0);
        // x = 50 puts the robot near the left wall.
        peer.put("getX", 50.0);
        assertEquals(100, scan(-90, 300, 0, "setMove"), 0);
        // At speed 8 the body turns at most 4 degrees.
        assertEquals(-4, Math.toDegrees((Double) peer.get("setTurnBody")), 1e-9);
    }

    @Test
    public void firePowerShrinksWithDistanceUpToCap() {
        assertEquals(1.5, scan(0, 300, 0, "setFire"), 1e-9);
        // At 100 px the power reaches the cap of 3.
        assertEquals(3, scan(0, 100, 0, "setFire"), 0);
    }
}
