/*
 * An immutable holder for one drawable id, which the texture picker's adapter and click listener
 * read by grid position.
 */
package app.sl.tasbeeh.counter.tasbeehcounter.models;

/**
 * One background texture of the picker, held by its drawable resource id.
 */
public class BgModel {

    private final int image;

    public BgModel(int image) {
        this.image = image;
    }

    public int getImage() {
        return image;
    }
}
