/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): the results of one request, saved as
 * <performResponse request> holding <result> elements.
 */
package com.sap.tc.jtools.jtci;

import com.sap.tc.jtools.jlint.Result;
import com.sap.tc.jtools.jtci.interfaces.ResultInterface;
import com.sap.tc.jtools.util.persistable.Persistable;
import com.sap.tc.jtools.util.structures.Header;
import com.sap.tc.jtools.util.structures.StructureTree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PerformResponse implements Persistable {

    private String requestName;
    private List results = new ArrayList();

    public PerformResponse(String requestName) {
        this.requestName = requestName;
    }

    /** Reads back a response saved by toStructureTree. */
    public PerformResponse(StructureTree tree) {
        this(tree.getParameter("request"));
        StructureTree[] resultTrees = tree.getChildren("result");
        for (int i = 0; i < resultTrees.length; i++) {
            addResult(new Result(resultTrees[i]));
        }
    }

    public void addResult(ResultInterface result) {
        results.add(result);
    }

    public ResultInterface[] getResults() {
        return (ResultInterface[]) results.toArray(new ResultInterface[0]);
    }

    public StructureTree toStructureTree() {
        Header header = new Header("performResponse");
        header.setParameter("request", requestName);
        StructureTree tree = new StructureTree(header);
        for (Iterator iter = results.iterator(); iter.hasNext();) {
            tree.addNewChild(((ResultInterface) iter.next()).toStructureTree());
        }
        return tree;
    }
}
