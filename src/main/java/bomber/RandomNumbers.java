/*
 * Gives out a 256-entry table of non-negative pseudo-random ints, filled when the class loads, in
 * a fixed repeating cycle.
 */
package bomber;

import java.util.Random;

public class RandomNumbers
{
    public static Random rand = new Random();
    public static int numbers[] = new int[256];
    public static final int RANDOM_TAB_SIZE = 256;
    public static int counter = 0;

    public static int next()
    {
        // The counter wraps, so values repeat every 256 calls.
        if(counter == RANDOM_TAB_SIZE)
        {
            counter = 0;
        }
        return numbers[counter++];
    }

    public static void randomize()
    {
        for(int i = 0; i < RANDOM_TAB_SIZE; i++)
        {
            // The unsigned shift clears the sign bit.
            numbers[i] = rand.nextInt() >>> 1;
        }

    }

    private RandomNumbers()
    {
    }

    static 
    {
        randomize();
    }
}
