/*
 * Stand-in for SAP's Dictionary generator com.sap.dictionary.generation.ant.GenerationAnt, which can't be had;
 * the work is done by GenerationAntBase (see there).
 */
package com.sap.dictionary.generation.ant;

import com.sap.generation.ant.GenerationAntBase;

public class GenerationAnt extends GenerationAntBase {

    public static void main(String[] args) {
        generate("Dictionary", args);
    }
}
