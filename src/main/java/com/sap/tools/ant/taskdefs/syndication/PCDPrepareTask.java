/*
 * Implements _finalizePCDObject as a no-op, so no per-object finishing work is done.
 */
package com.sap.tools.ant.taskdefs.syndication;

public class PCDPrepareTask extends PCDAbstractTask
{
	protected void _finalizePCDObject(
		String p_strDirSrc,
		String p_strFilePrefix,
		String p_strFullName,
		String p_strDirWork)
		throws Exception {
	}
}
