/*
 * A unit of work with no arguments and no result.
 */
package br.com.midemex.util;

public interface Job {
    void run();
}
