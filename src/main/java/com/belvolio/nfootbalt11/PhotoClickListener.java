/*
 * A single callback that is handed a photo's position.
 */
package com.belvolio.nfootbalt11;

public interface PhotoClickListener
{
    void openContent(int position);
}
