package com.meldavex.rx.guiutils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

import org.jetbrains.annotations.Nullable;

/**
 * animates the size of a Component between discrete h*w positions
 *
 * The animation will appear as if the component was accelerating in both h and w independantly
 * until the half-way point, then decelerating until reaching the target length.
 *
 */
public class SizeAnimator implements ActionListener {

    /**
     * A simulated animation-state. Has a start size. Once spinup starts, track the simulated 'ideal' length of the object
     * and use it as opposed to the unreliable anim loop ticks to scale the paint length.
     */
    private static  final class VelocityScaler{
        /**
         * Lengths are in pixels and times in milliseconds. Velocity is in pixels per second and
         * acceleration in pixels per second squared.
         */
        final private int targetLength;
        final private int initialLength;
        final private int velocityInit;
        final private int acceleration;
        final private int tickTime;
        private int elapsedTime;        //Necessary because 'tick' isn't reliable
        final private int timeAtHalfPoint;

        private VelocityScaler(int targetSize, int initialSize, int initVelocity, int acceleration, int tickTime){
            this.tickTime = tickTime;
            this.elapsedTime = 0;
            this.targetLength = targetSize;
            this.initialLength = initialSize;
            // Velocity and acceleration are made negative when shrinking, so the same formulas
            // move the length toward the target either way.
            this.velocityInit = targetSize > initialSize ? initVelocity : -initVelocity;
            this.acceleration = targetSize > initialSize ? acceleration : -acceleration;
            this.timeAtHalfPoint = timeAtHalfPoint(targetSize, initialSize);
        }

        private int differenceMagnitude(int target, int initial){
            return target > initial ? target - initial : initial - target;
        }
        /**
         * Example: velocity(100) with initial velocity 1 and acceleration 5000 is 1 + 500 = 501.
         */
        private int velocity(int millisecondDuration){
            double time = millisecondDuration / 1000.0;
            return velocityInit + (int) (acceleration * time);
        }

        private int timeToDistance(int distance, int velocity, int acceleration){

            // This is the positive root of d = v*t + a*t*t/2, and acceleration must be non-zero.
            // Example: d=100, v=1, a=5000 gives about 0.1998 s, so 199 ms.
            double t = (-velocity + Math.sqrt(velocity * velocity + 2 * acceleration * distance)) / acceleration;
            return (int) (t * 1000.0);      //milliseconds
        }

        /**
         * d = v*t + a*t*t/2, truncated to whole pixels.
         */
        private int distanceTravelled(int velocityInit, int acceleration, int millisecondDuration){
            double time = millisecondDuration / 1000.0;
            double velocityR = velocityInit + ((acceleration * time) / 2);
            return (int) (velocityR * time);
        }

        /**
         * Magnitudes are used so the time is positive whichever direction the length moves.
         */
        private int timeAtHalfPoint(int targetLength, int currentLength){
            int distance = differenceMagnitude(targetLength, currentLength) / 2;
            return timeToDistance(distance, Math.abs(velocityInit), Math.abs(acceleration));
        }

        /**
         * Speeds up until the half point, then slows down symmetrically. From twice the half-point
         * time onward, the target itself is returned.
         */
        private int lengthAtTime(int currentTime){
            int length = targetLength;
            if(currentTime <= timeAtHalfPoint){
                //Increasing velocity until you reach the half-point
                length = initialLength + distanceTravelled(velocityInit, acceleration, elapsedTime);
            }else if(currentTime > timeAtHalfPoint && currentTime < 2 * timeAtHalfPoint){
                //After the halfpoint, the acceleration is reversed
                int velocityAtHalf = velocity(timeAtHalfPoint);
                // The second phase starts from where the first phase ended and runs with the
                // acceleration reversed.
                length = initialLength + distanceTravelled(velocityInit, acceleration, timeAtHalfPoint);
                length += distanceTravelled(velocityAtHalf, -acceleration, currentTime - timeAtHalfPoint);
            }
            return length;
        }

        /**
         * The simulated clock advances one tickTime per call. currentLength only decides whether
         * the target is already reached.
         */
        private int lengthScale(int currentLength){
            int length = currentLength;
            this.elapsedTime += tickTime;
            if(length != targetLength){
                //Never overshoot the target in the direction of travel
                if(velocityInit > 0){
                    length = targetLength > lengthAtTime(this.elapsedTime) ? lengthAtTime(this.elapsedTime) : targetLength;
                }else{
                    length = targetLength < lengthAtTime(this.elapsedTime) ? lengthAtTime(this.elapsedTime) : targetLength;
                }
            }
            return length;
        }
    }


    private final JComponent comp;
    private final Timer animationTimer;
    @Nullable
    private VelocityScaler activeYAnimation;
    private VelocityScaler activeXAnimation;
    private Runnable completionCallback;

    /**
     * Initializes the animation with the component whose size we're going to manipulate
     * @param comp The component to scale - must have size settings not based on other components (Use 'preferred size' to set fixed values)
     */
    public SizeAnimator(JComponent comp){
        this.comp = comp;
        this.activeXAnimation = null;
        this.activeYAnimation = null;
        // The 50 ms period matches the tickTime passed to each VelocityScaler.
        this.animationTimer = new Timer(50, this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        //All of our math is based on prefered component size!
        Dimension currentSize = comp.getPreferredSize();
        // The callback runs before the scalers are cleared, so inAnimation() is still true inside
        // it.
        if(areWeThereYet(currentSize)){
            //Animation ends. Stop the timer
            animationTimer.stop();
            if(completionCallback != null){
                completionCallback.run();
                completionCallback = null;
            }
            activeXAnimation = null;
            activeYAnimation = null;
        }else{
            //Animate!
            int newWidth = activeXAnimation == null ? currentSize.width : activeXAnimation.lengthScale(currentSize.width);
            int newHeight = activeYAnimation == null ? currentSize.height : activeYAnimation.lengthScale(currentSize.height);
            comp.setPreferredSize(new Dimension(newWidth, newHeight));
            comp.revalidate();
        }


    }

    /**
     * Animates to the specified size. The IComponent's preferred size will be fixed to this value (so the thing will of course no longer be responsive in layouts)
     * @param newSize The target size to attain
     */
    public void animateSize(Dimension newSize){
        animateSize(newSize, null);
    }

    /**
     * Animates to the specified size. The IComponent's preferred size will be fixed to this value (so the thing will of course no longer be responsive in layouts).
     * @param newSize The target size to attain
     * @param complete An object that will be told 'run()' after the anim has completed and called 'stop()' on the Timer
     */
    public void animateSize(Dimension newSize, @Nullable Runnable complete){
        Dimension currentSize = comp.getPreferredSize();
        if(!currentSize.equals(newSize)){
            //Need to animate. Pass new sizes to timer
            this.completionCallback = complete;
            // An axis already at its new size keeps any scaler it already had.
            if(newSize.width != currentSize.width){
                // Starts at 1 px/s and accelerates at 5000 px/s² with 50 ms ticks. Example: a 200
                // px change takes about 199 ms per half, so about 400 ms or 8 ticks.
                this.activeXAnimation = new VelocityScaler(newSize.width, currentSize.width, 1, 5000, 50);
            }
            if(newSize.height != currentSize.height){
                this.activeYAnimation = new VelocityScaler(newSize.height, currentSize.height, 1, 5000, 50);
            }
            if(!this.animationTimer.isRunning()){
                //Start ticking unless an animation is already in progress
                this.animationTimer.start();
            }
        }else{
            //Things are already as we desire. Just declare completion!
            animationTimer.stop();
            // When there is nothing to animate, the callback runs immediately on the calling
            // thread.
            if(complete != null) complete.run();
        }
    }

    /**
     * Test for whether the current animation has arrived at it's destination
     * @param currentSize The current size of the component
     * @return True if the animation is done animating! False otherwise.
     */
    private boolean areWeThereYet(Dimension currentSize){
        // Arrival means an exact match with the target. lengthScale clamps to the target so it
        // gets there.
        boolean xThere = activeXAnimation == null || activeXAnimation.targetLength == currentSize.width;
        boolean yThere = activeYAnimation == null || activeYAnimation.targetLength == currentSize.height;
        return xThere && yThere;
    }

    /**
     * Determine if there's anything left to animate
     * @return False when all previously specified animations have completed
     */
    public boolean inAnimation(){
        return activeXAnimation != null || activeYAnimation != null;
    }
}
