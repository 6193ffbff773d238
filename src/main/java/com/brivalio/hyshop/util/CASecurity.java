/*
 * Class whose only member is an empty public no-argument constructor.
 */
package com.brivalio.hyshop.util;

public class CASecurity {

    public CASecurity() {
        
    }

}
