package com.gallerel.jbus;

/**
 * Interface for domain-specific implementations which wish to use the
 * Artix Java framework.
 */
public interface Skeleton
{
     /* 
      * No methods defined as interface is only a placeholder for
      * loading classes.
      */
}
