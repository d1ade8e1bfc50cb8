package com.jb.book.settings;

/**
 * Holds two global counters
 */
public class Counters {
 
    //Counters
    public static int countA = 0;
    /**
     * Both counters are public, so any code can change them directly.
     */
    public static int countB = 0;
     
    
    
    /**
     * @return Returns CountA value
     */
    public static int getCountA(){
        return countA;
    }
    /**
     * @return Returns CountB value
     */
    public static int getCountB(){
        return countB;
    }

}
