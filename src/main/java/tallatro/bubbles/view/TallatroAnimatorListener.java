package tallatro.bubbles.view;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Animator listener of the game's screens: every callback does nothing until a subclass
 * overrides it.
 */
public class TallatroAnimatorListener extends AnimatorListenerAdapter {
}
