/*
 * Drives a Robocode tank that keeps its radar on one enemy, moves roughly sideways to it, and
 * fires with a linear lead. run starts a full radar sweep and restarts it whenever the radar has
 * stopped. onScannedRobot does all the per-tick steering, compares each scan with the previous one
 * to detect enemy energy drops, and reverses direction on them. onHitByBullet switches between
 * reversing on every drop and on every second drop. getGunRelativeHeading sets firePower, so it
 * must run before setFire.
 */
package solrilix;

import robocode.AdvancedRobot;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;
import robocode.TurnCompleteCondition;
import robocode.util.Utils;

public class MicroDalek extends AdvancedRobot {
    private ScannedRobotEvent target = null;
    private ScannedRobotEvent old = null;
    private int shotCount = 0;
    private int hitCount = 0;
    private int changeDirByHit = 1;
    private double firePower;
    private int moveDir = 1;

    public void run() {
        setTurnRadarLeft(360);
        while (true) {
            waitFor(new TurnCompleteCondition(this));
            // No scan turned the radar, so the lock is lost: sweep again.
            if (getRadarTurnRemaining() == 0) setTurnRadarLeft(360);
        }
    }

    public void onScannedRobot(ScannedRobotEvent e) {
        old = target;
        target = e;

        double tankAhead = 100;
        // The turn limit shrinks with speed: at velocity 8 it is 4 degrees.
        double maxTankTurn = 10.0 - 0.75 * Math.abs(getVelocity());
        double tankTurn;

        // Near a wall: head towards the enemy to get away from it
        if (getX() < 80 || getY() < 80 || getX() > (getBattleFieldWidth() - 80) || getY() > (getBattleFieldHeight() - 80)) {
            tankTurn = e.getBearing() - 15.0 + Math.random() * 25.0;
            moveDir = 1;
        } else {
            // An energy drop of the enemy means it probably fired
            if ((old != null) && (target.getEnergy() < old.getEnergy())) {
                // With changeDirByHit at 1 every drop reverses; at 2, only every second one.
                if (shotCount % changeDirByHit == 0) moveDir *= -1;
                shotCount++;
            }
            // Every ninth tick the step shrinks to 5.
            if (getTime() % 9 == 0) tankAhead = 5;
            // The random jitter spans -15 to +10 degrees around the perpendicular.
            tankTurn = e.getBearing() + 90.0 - 15.0 + Math.random() * 25.0;
        }

        if (tankTurn > maxTankTurn) {
            tankTurn = maxTankTurn;
        } else if (tankTurn < -maxTankTurn) {
            tankTurn = -maxTankTurn;
        }

        double gunTurn = getGunRelativeHeading();
        gunTurn -= Utils.normalRelativeAngleDegrees(getGunHeading() - getHeading());
        // The gun rides on the body, so the body's own turn is taken off.
        gunTurn -= tankTurn;
        gunTurn = optimizeTurn(gunTurn);

        double radarTurn = (getHeading() - getRadarHeading() + e.getBearing());
        // The gun turns at most 20 degrees per tick and carries the radar, so the radar offsets
        // only that much.
        if (Math.abs(gunTurn) < 20) radarTurn -= gunTurn;
        else if (gunTurn > 0) radarTurn -= 20;
        else radarTurn += 20;
        radarTurn -= tankTurn;
        radarTurn = optimizeTurn(radarTurn);

        setTurnRight(tankTurn);
        setTurnGunRight(gunTurn);
        setTurnRadarRight(radarTurn);
        setAhead(tankAhead * moveDir);
        setFire(firePower);
    }

    public void onHitByBullet(HitByBulletEvent event) {
        hitCount++;
        // For example, 3 drops over 2 hits is 1.5 and keeps the pattern, while 4 over 2 switches
        // it.
        if (((double) shotCount / hitCount) > 1.5) {
            // Maps 1 to 2 and 2 to 1.
            changeDirByHit %= 2;
            changeDirByHit++;
            shotCount = 0;
            hitCount = 0;
        }
    }

    // Linear targeting: gun bearing relative to the tank, computed with the law of sines
    private double getGunRelativeHeading() {
        double bearing = target.getBearing();
        double velocity = target.getVelocity();
        double heading = target.getHeading();
        // At 300 pixels this gives 1.5, so the bullet speed is 15.5. Under 150 pixels it caps at
        // 3.
        firePower = Math.min(450.0 / target.getDistance(), 3);
        double bulletSpeed = 20.0 - firePower * 3.0;
        double gama = 180.0 - (heading - (getHeading() + bearing) % 180.0);
        gama = Math.toRadians(Math.abs(gama) % 180.0);
        double leadAngle = Math.abs(Math.toDegrees(Math.asin((velocity / bulletSpeed) * Math.sin(gama))));
        double absBearing = getHeading() + bearing;
        if (absBearing > 180) {
            absBearing -= 360;
        }
        double relHeading = heading - absBearing;
        if (relHeading > 180) {
            relHeading -= 360;
        }
        // The sign of the product shows which way the enemy crosses the line of fire.
        return (relHeading * velocity >= 0) ? (bearing + leadAngle) : (bearing - leadAngle);
    }

    /**
     * A single wrap, so inputs must lie between -540 and 540.
     */
    private double optimizeTurn(double turn) {
        if (turn > 180) {
            turn -= 360;
        } else if (turn < -180) {
            turn += 360;
        }
        return turn;
    }

}
