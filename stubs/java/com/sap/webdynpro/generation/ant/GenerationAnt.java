/*
 * Stand-in for SAP's WebDynpro generator com.sap.webdynpro.generation.ant.GenerationAnt, which can't be had;
 * the work is done by GenerationAntBase (see there).
 */
package com.sap.webdynpro.generation.ant;

import com.sap.generation.ant.GenerationAntBase;

public class GenerationAnt extends GenerationAntBase {

    public static void main(String[] args) {
        generate("WebDynpro", args);
    }
}
