package unnamed;

/**
 * The arcade drill as the drill screen names it; everything is in ArcadeKey.
 */
public final class ArcadeScores extends ArcadeKey {

    public ArcadeScores(int number) {
        super(number);
    }
}
