package be.caldelin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * <p/>
 * All microbenchmarks are organised in a tree.
 * The microbenchmarks are always leaf nodes (having no children).
 * Tree nodes have a hierarchical name (e.g. COMP/SP/1)
 */
public class uBType implements Comparable {

    // hierarchical (path) name describing the microbenchmark:
    // e.g. COMP/SP/1
    public String name;

    // description text describing the node
    public String description;

    // The level of expertise needed to interpret and analyse microbenchmarks of this node and its children
    // Expertise levels range from simple(1) to complex(3)
    // They also provide an indication about the sheer number of microbenchmark values associated with this node
    // and its children.
    public int expertLevel;

    /**
     * Enum constant names double as node suffixes through toString(). Renaming one changes the
     * node paths and the branch it matches in createSubtree.
     */
    public enum UB {
        UB, COMP, MEMORY, SPECIAL, SP
    }

    // depth of the node in the tree (top is 1)
    public int depth;

    public static void main(String[] args) throws IOException {
        // A limit of 10 exceeds every expert level used, so the full tree is built.
        uBType root = createHierarchyTree(10);
        root.printTree();
        uBType ub = root.findNode("COMP/MADD");
        if (ub == null)
            System.out.println("Node not found: COMP/MADD");
        else
            System.out.println("Node found: " + ub + " - " + ub.description + " (" + ub.getClass() + ")");

    }

    // parent of this node:
    public uBType parent;

    // the default child of this node (null if there is none or if it was filtered out)
    public uBType defaultChild;

    // list of child nodes (can be null if it is a leaf node: a micro benchmark)
    public List<uBType> children;

    /**
     * With uBTypes you do not need to indicate the complete hierarchical name of the children but only the last part.
     * This is automatically added below the parent node
     *
     * @param name             hierarchical name of this uBType
     * @param description      short description of its functionality
     * @param nodesToFollow    list of node names which may only be followed (or all, if null or empty). It is a list
     *                         which needs to be consumed in depth first order.
     * @param expertLevel      this indicates the level of expertise needed to interpret these microbenchmarks and
     *                         also provides a (user-friendly) indication on the number of nodes contained in this subtree. LEVEL = 3 means
     *                         that one should be a GPU expert to interpret or analyze.
     * @param children         An array of the (single part) names of its children (e.g. "SP", "MADD")
     * @param defaultChild     the name (single part) of the default child (can be null if there are no children)
     * @param depth            depth of the node in the tree (top is 1)
     * @param maxExpertiseNeed the maximum expertise needed: only these microbenchmarks which have an expert level
     *                         not higher than this will be used.
     */
    protected uBType(String name, String description, LinkedList<String> nodesToFollow,
                     int expertLevel, String[] children, String defaultChild, int depth, int maxExpertiseNeed) {
        // The default child is checked against the full children array before any path or
        // expertise filtering. A misconfigured node therefore fails even when its default would
        // have been filtered out.
        if (children != null && children.length != 0) {
            if (defaultChild == null)
                throw new IllegalArgumentException("Error with microbenchmark " + name + ": we expect you to indicate a default child (since the node has children)");
            boolean default_chosen_is_one_of_children = false;
            for (String child : children)
                if (child.equals(defaultChild)) {
                    default_chosen_is_one_of_children = true;
                    break;
                }
            if (!default_chosen_is_one_of_children)
                throw new IllegalArgumentException("Error with microbenchmark " + name + ": default child '" + defaultChild + "' is not present in children list " + Arrays.toString(children));
        }
        this.name = name;
        this.description = description;
        this.expertLevel = expertLevel;
        this.depth = depth;
        // This stays null unless the default child survives both the path and the expertise
        // filter.
        this.defaultChild = null;

        // This stays null when every child is filtered out, so a null children list does not by
        // itself mark a benchmark leaf.
        this.children = null;
        if (children != null) {
            int nbr_children_followed = 0;
            // only take into account those named in nodesToFollow
            for (String child : children)
                if (nodesToFollow == null || nodesToFollow.isEmpty() || nodesToFollow.getFirst().equals(child)) {
                    // While a path is being followed, its head is removed before recursing, so the
                    // child sees only the remaining tail. The same list is shared down the whole
                    // recursion, which is why it is consumed in depth-first order. Once it is
                    // empty, every child below that point is followed. Example: "COMP/SP" keeps
                    // only COMP under the root and only SP under COMP, then builds all four of
                    // SP's children.
                    boolean do_the_break = false;
                    if (nodesToFollow != null && !nodesToFollow.isEmpty()) {
                        nodesToFollow.removeFirst();
                        do_the_break = true;
                    }
                    // Children of the root (depth 1) get no "UB/" prefix, so paths read "COMP",
                    // "COMP/SP", "COMP/SP/1" (depth 4). findNode and the "MEMORY/Global" prefix
                    // tests below rely on this.
                    uBType childNode = createSubtree((depth == 1) ? child : (name + "/" + child), // name incl. parents
                            child, // current node name
                            nodesToFollow,
                            description,
                            depth + 1,
                            maxExpertiseNeed);
                    // The expertise filter runs after the child's whole subtree has been built and
                    // after any path element for it was consumed. A rejected node drops its entire
                    // subtree, even children whose own level would pass.
                    if (childNode.expertLevel <= maxExpertiseNeed) {
                        // create list
                        if (this.children == null)
                            this.children = new ArrayList<uBType>();
                        // Only kept nodes get a parent. The root keeps a null parent, which
                        // tree2String uses to skip the leading separator.
                        childNode.parent = this;
                        this.children.add(childNode);
                        // indicate the default child by referencing to it
                        if (child.equals(defaultChild))
                            this.defaultChild = childNode;
                    }
                    // This count includes children dropped by the expertise filter. A path element
                    // that matches but is filtered out therefore does not raise the "Unknown
                    // microbenchmark" error below.
                    nbr_children_followed++;
                    // With an active path exactly one child per level is followed, so stop after
                    // the match.
                    if (do_the_break)
                        break;
                }
            // This can only be reached with a non-empty path, because a null or empty path follows
            // every child. getFirst() is the element that matched no child, e.g. "COMP/XYZ"
            // reports 'XYZ'.
            if (children.length > 0 && nbr_children_followed == 0)
                throw new IllegalArgumentException("Unknown microbenchmark when creating list of microbenchmarks: '" + nodesToFollow.getFirst() + "'");
        }
    }

    public String toLongString() {
        return name + "[" + description + "]";
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by hierarchical name only. Nodes from trees built with different filters are
        // equal when their paths match.
        return (obj instanceof uBType) && ((uBType) obj).name.equals(name);
    }

    @Override
    public int compareTo(Object obj) {
        // The other node's name is compared against this one, so the natural ordering sorts names
        // in descending order. Any object that is not a uBType raises IllegalArgumentException.
        if (obj instanceof uBType)
            return ((uBType) obj).name.compareTo(name);
        else
            throw new IllegalArgumentException(
                    "Can only compare microbenchmarks with microbenchmarks. Not with " + obj.getClass() + " (" + obj + ")");
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Print all nodes of the subtree
     */
    public void printTree() {
        // The whole subtree is collected into one buffer and printed with a single println.
        StringBuffer str = new StringBuffer();
        tree2String(str);
        System.out.println(str);
    }

    public void tree2String(StringBuffer str) {
        // A separator goes before every node except a parentless one. Printing a subtree therefore
        // starts with ",\n". Nodes are emitted in pre-order.
        if (parent != null)
            str.append(",\n");
        str.append(name);
        str.append(": " + description);
        // Instances of uB get a "(uB)" marker.
        if (this instanceof uB)
            str.append("  (uB)");
        if (children != null)
            for (uBType ub : children)
                ub.tree2String(str);
    }

    /**
     * Searching for a node with the hierarchical name mb
     */
    public uBType findNode(String mbString) {
        if (name.equals(mbString))
            return this;
        // a leaf node has no children to search in
        if (children == null)
            return null;
        // The search descends into the first child whose name is a path prefix of mbString and returns
        // that child's result without trying other children. Example: "COMP/MADD/2" goes through
        // "COMP" and then "COMP/MADD". Paths are given without the "UB" root part.
        for (uBType ub : children)
            if ((mbString + "/").startsWith(ub.name + "/"))
                return ub.findNode(mbString);
        return null;
    }

    public ArrayList<uB> toListOfMicrobenchmarks() {
        ArrayList<uB> list = new ArrayList<uB>();
        addtoListOfMicrobenchmark(this, list);
        return list;
    }

    /**
     * In every call shown, node is the receiver itself. Children are visited in pre-order, so the
     * list follows tree order.
     */
    private void addtoListOfMicrobenchmark(uBType node, ArrayList<uB> list) {
        if (node instanceof uB)
            list.add((uB) node);
        if (children != null)
            for (uBType ub : children)
                ub.addtoListOfMicrobenchmark(ub, list);
    }

    public ArrayList<uBType> toListInPreOrder() {
        ArrayList<uBType> list = new ArrayList<uBType>();
        addToListInPreOrder(this, list);
        return list;
    }

    // in pre-order
    private void addToListInPreOrder(uBType node, ArrayList<uBType> list) {
        list.add(node);
        if (children != null)
            for (uBType ub : children)
                ub.addToListInPreOrder(ub, list);
    }

    public List<uB> getuBenchmarks(
            int expertLevel
    ) {
        return null;
    }

    /**
     * This creates the hierarchy tree with the microbenchmarks.
     */
    public static uBType createHierarchyTree() {
        // No node in this tree has an expert level above 3, so this limit keeps every node.
        return createHierarchyTree(Integer.MAX_VALUE);
    }

    /**
     * @param maxExpertiseNeed the maximum expertise needed: only these microbenchmarks which have an expert level
     *                         not higher than this will be used.
     */
    public static uBType createHierarchyTree(int maxExpertiseNeed) {
        return createSubtree("UB", // hierarchical name
                "UB", // current node name
                null, // follow all
                "", // There is no parent description
                1, // top node
                maxExpertiseNeed);
    }

    /**
     * @param nodesToFollow nodes to be followed, given as a '/'-separated path. By default (null or empty)
     *                      all nodes are.
     */
    public static uBType createSubTree(String nodesToFollow, int maxExpertiseNeed) {
        // The path starts below the root, e.g. "COMP/SP/2" becomes [COMP, SP, 2]. An empty string
        // is treated like null and follows every node.
        return createSubtree("UB", // hierarchical name
                "UB", // current node name
                nodesToFollow != null && !nodesToFollow.isEmpty()
                        ? new LinkedList<String>(Arrays.asList(nodesToFollow.split("/")))
                        : null,
                "", // There is no parent description
                1, // top node
                maxExpertiseNeed);
    }

    /**
     * The same array instance is passed to every computational leaf built here. Changing its
     * contents affects all of them.
     */
    public static final ResultType[] COMPUTATIONAL_LAMBDAS = new ResultType[]{
            ResultType.Performance,
            ResultType.SmallLambda,
            ResultType.BigLambda,
            ResultType.RidgePoint,
            ResultType.PerfifoConc,
            ResultType.CPIifoConc};
    /**
     * The same array instance is passed to every memory leaf built here. Changing its contents
     * affects all of them.
     */
    public static final ResultType[] MEMORY_LAMBDAS = new ResultType[]{
            ResultType.Bandwidth,
            ResultType.SmallLambda,
            ResultType.BigLambda,
            ResultType.RidgePoint,
            ResultType.MemorySize,
            ResultType.BWifoSize,
            ResultType.CPIifoSize,
            ResultType.CPIifoConc,
            ResultType.BWifoConc};

    /**
     * Creates a subtree. this can return a single node or a subtree
     * Since we use recursion, we will not stop the recursion where we start it normally, but somewhere in the middle
     * of the hierarchy.
     * In fact, you can create sub trees by specifying an initial string.
     *
     * @param name                hierarchical name of this node
     * @param nodeSuffix          last piece of the name, determining the kind of node
     * @param nodesToFollow       list of node names which may only be followed (or all, if null). It is a list
     *                            which needs to be consumed in depth first order.
     * @param descriptionOfParent the description of the parent node
     * @param depth               depth of the node in the tree (top is 1)
     * @param maxExpertiseNeed    the maximum expertise needed: only these microbenchmarks which have an expert level
     *                            not higher than this will be included (can also be Integer.MAX_VALUE)
     * @return the created node with its subtree
     */
    public static uBType createSubtree(String name,
                                       String nodeSuffix,
                                       LinkedList<String> nodesToFollow,
                                       String descriptionOfParent,
                                       int depth,
                                       int maxExpertiseNeed) {
        // Dispatch is on the last path part only, and the first match wins. Each suffix therefore
        // yields the same kind of node wherever it appears. Only Float, Char, Float2 and
        // CacheLevel1 also look at the full name. Every name listed in a children array needs a
        // branch here, or the whole build fails with the exception at the end.
        if (nodeSuffix.equals(UB.UB.toString())) {
            return new uBType(name,
                    "caldelin microbenchmarks",
                    nodesToFollow,
                    1,
                    new String[]{
                            uBType.UB.COMP.toString(),
                            uBType.UB.MEMORY.toString(),
                            "FEATURE"
                    },
                    uBType.UB.COMP.toString(),
                    depth, maxExpertiseNeed);
        }
        ////////////////////////////// COMPUTATIONAL
        if (nodeSuffix.equals(UB.COMP.toString())) {
            // Every name in this array needs its own branch in createSubtree. "SPECIAL" reaches
            // the UB.SPECIAL branch.
            return new uBType(name,
                    "microbenchmarks measuring computational performance",
                    nodesToFollow,
                    1,
                    new String[]{
                            uBType.UB.SP.toString(),
                            "MADD",
                            "INT",
                            "IMADD",
                            "DIV",
                            "DP",
                            "SF",
                            "SFSOFT",
                            "ATAN", // arc tan
                            "CMP",
                            "MOV",
                            "LDST",
                            "SPECIAL"
                    },
                    uBType.UB.SP.toString(),
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("SP")) // SP means SINGLE PRECISION
        {
            return new uBType(name,
                    "single precision floating point performance",
                    nodesToFollow,
                    1,
                    new String[]{
                            "1",
                            "2",
                            "4",
                            "8"
                    },
                    "1",
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("MADD"))
        {
            return new uBType(name,
                    "single precision floating point multiply-add performance",
                    nodesToFollow,
                    1,
                    new String[]{
                            "1",
                            "2",
                            "4",
                    },
                    "1",
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("INT")) {
            return new uBType(name,
                    "single precision integer performance (multiplication)",
                    nodesToFollow,
                    1,
                    new String[]{
                            "1",
                            "2",
                            "4",
                            "8"
                    },
                    "1",
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("IMADD")) {
            return new uBType(name,
                    "single precision integer multiply-add performance",
                    nodesToFollow,
                    2,
                    new String[]{
                            "1",
                            "2",
                            "4",
                    },
                    "1",
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("DIV")) {
            return new uBType(name,
                    "single precision division performance",
                    nodesToFollow,
                    2,
                    new String[]{
                            "1",
                            "2",
                            "4",
                            "8"
                    },
                    "1",
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("DP")) // DP means DOUBLE PRECISION
        {
            return new uBType(name,
                    "double precision floating point performance",
                    nodesToFollow,
                    2,
                    new String[]{
                            "1",
                            "2",
                            "4",
                            "8"
                    },
                    "1",
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("SF")) // Special Functions
        {
            return new uBType(name,
                    "native special functions performance",
                    nodesToFollow,
                    2,
                    new String[]{
                            "1",
                            "2",
                            "4",
                    },
                    "1",
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("SFSOFT")) // Special Functions
        {
            return new uBType(name,
                    "special functions performance",
                    nodesToFollow,
                    2,
                    new String[]{
                            "1",
                            "2",
                            "4",
                    },
                    "1",
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("ATAN")) // arc tan
        {
            return new uBType(name,
                    "arc tan performance",
                    nodesToFollow,
                    3,
                    new String[]{
                            "1",
                    },
                    "1",
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("CMP")) // comparison performance
        {
            return new uBType(name,
                    "comparison performance",
                    nodesToFollow,
                    3,
                    new String[]{
                            "1",
                            "2"
                    },
                    "1",
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("MOV")) // MOVe performance (copy)
        {
            return new uBType(name,
                    "performance of move (copy) instruction",
                    nodesToFollow,
                    3,
                    new String[]{
                            "1",
                    },
                    "1",
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("LDST")) // load store performance
        {
            return new uBType(name,
                    "performance of memory Load/Store instruction",
                    nodesToFollow,
                    3,
                    new String[]{
                            "1"
                    },
                    "1",
                    depth, maxExpertiseNeed);
        }
        // The leaves "1", "2", "4" and "8" are shared by SP, MADD, INT, IMADD, DIV, DP, SF,
        // SFSOFT, ATAN and CMP. They differ only through descriptionOfParent, which is the
        // parent's description. Example: "single precision floating point performance with 2
        // independent instructions". Their expert levels are 1, 2, 3 and 3, so with
        // maxExpertiseNeed 2 SP keeps only "1" and "2".
        if (nodeSuffix.equals("1")) {
            return new uBComp(name,
                    descriptionOfParent + " without independent instructions",
                    1,
                    "independent1sp(){...}",
                    COMPUTATIONAL_LAMBDAS,
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("2")) {
            return new uBComp(name,
                    descriptionOfParent + " with 2 independent instructions",
                    2,
                    "independent2sp(){...}",
                    COMPUTATIONAL_LAMBDAS,
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("4")) {
            return new uBComp(name,
                    descriptionOfParent + " with 4 independent instructions",
                    3,
                    "independent4sp(){...}",
                    COMPUTATIONAL_LAMBDAS,
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("8")) {
            return new uBComp(name,
                    descriptionOfParent + " with 8 independent instructions",
                    3,
                    "independent8sp(){...}",
                    COMPUTATIONAL_LAMBDAS,
                    depth, maxExpertiseNeed);
        }
        // The default here is GLOBALID, not the first child.
        if (nodeSuffix.equals(UB.SPECIAL.toString())) {
            return new uBType(name,
                    "special functions",
                    nodesToFollow,
                    1,
                    new String[]{
                            "KERNEL",
                            "GLOBALID",
                            "LOCALID"
                    },
                    "GLOBALID",
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("KERNEL")) {
            return new uBComp(name,
                    "kernel overhead",
                    1,
                    "independent1sp(){...}",
                    COMPUTATIONAL_LAMBDAS,
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("GLOBALID")) {
            return new uBComp(name,
                    "overhead of get_global_id(0)",
                    1,
                    "independent1sp(){...}",
                    COMPUTATIONAL_LAMBDAS,
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("LOCALID")) {
            return new uBComp(name,
                    "overhead of get_local_id(0)",
                    2,
                    "independent1sp(){...}",
                    COMPUTATIONAL_LAMBDAS,
                    depth, maxExpertiseNeed);
        }
        // These child names come from uBMem.MEMORY_TYPE. Their toString() values must equal the
        // "Global", "Local", "Private" and "Constant" branches below, or the build reaches the
        // final exception.
        if (nodeSuffix.equals(UB.MEMORY.toString())) {
            return new uBType(name,
                    "microbenchmarks measuring memory performance",
                    nodesToFollow,
                    1,
                    new String[]{
                            uBMem.MEMORY_TYPE.Global.toString(),
                            uBMem.MEMORY_TYPE.Local.toString(),
                            uBMem.MEMORY_TYPE.Private.toString(),
                            uBMem.MEMORY_TYPE.Constant.toString()
                    },
                    uBMem.MEMORY_TYPE.Global.toString(),
                    depth, maxExpertiseNeed);
        }
        // Uncoalesced, All2All and All2AllUncoalesced are leaves directly under Global. Float,
        // Char and Float2 are inner nodes with cache-level leaves.
        if (nodeSuffix.equals("Global")) {
            return new uBType(name,
                    "global memory performance",
                    nodesToFollow,
                    1,
                    new String[]{
                            "Float",
                            "Char",
                            "Float2",
                            "Uncoalesced",
                            "All2All",
                            "All2AllUncoalesced"
                    },
                    "Float",
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("Local")) {
            return new uBType(name,
                    "local memory performance",
                    nodesToFollow,
                    1,
                    new String[]{
                            "Float",
                            "Char",
                            "Float2"
                    },
                    "Float",
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("Private")) {
            return new uBType(name,
                    "private memory performance",
                    nodesToFollow,
                    2,
                    new String[]{
                            "Float",
                            "Char",
                            "Float2"
                    },
                    "Float",
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("Constant")) {
            return new uBType(name,
                    "constant memory performance",
                    nodesToFollow,
                    2,
                    new String[]{
                            "Float",
                            "Char",
                            "Float2"
                    },
                    "Float",
                    depth, maxExpertiseNeed);
        }

        if (nodeSuffix.equals("Float")) {
            // Only element nodes under global memory get a CacheLevel2 child.
            // "MEMORY/Global/Float" has three children, "MEMORY/Local/Float" has two.
            if (name.startsWith("MEMORY/Global")) {
                return new uBType(name,
                        descriptionOfParent + " for floats (4 byte elements)", // 4 byte size: depends on architecture
                        nodesToFollow,
                        1,
                        new String[]{
                                "MainMemory",
                                "CacheLevel1",
                                "CacheLevel2"
                        },
                        "MainMemory",
                        depth, maxExpertiseNeed);
            }
            // in case this is not GLOBAL. Then there is no CacheLevel2
            else return new uBType(name,
                    descriptionOfParent + " for floats (4 byte elements)", // 4 byte size: depends on architecture
                    nodesToFollow,
                    1,
                    new String[]{
                            "MainMemory",
                            "CacheLevel1",
                    },
                    "MainMemory",
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("Char")) {
            if (name.startsWith("MEMORY/Global")) {
                return new uBType(name,
                        descriptionOfParent + " for chars (1 byte elements)",
                        nodesToFollow,
                        3,
                        new String[]{
                                "MainMemory",
                                "CacheLevel1",
                                "CacheLevel2"
                        },
                        "MainMemory",
                        depth, maxExpertiseNeed);
            }
            // In case this is not GLOBAL. Then there is no CacheLevel2
            else return new uBType(name,
                    descriptionOfParent + " for chars (1 byte elements)",
                    nodesToFollow,
                    3,
                    new String[]{
                            "MainMemory",
                            "CacheLevel1",
                    },
                    "MainMemory",
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("Float2")) {
            if (name.startsWith("MEMORY/Global")) {
                return new uBType(name,
                        descriptionOfParent + " for float2 (8 byte elements)",
                        nodesToFollow,
                        3,
                        new String[]{
                                "MainMemory",
                                "CacheLevel1",
                                "CacheLevel2"
                        },
                        "MainMemory",
                        depth, maxExpertiseNeed);
            }
            // In case this is not GLOBAL. Then there is no CacheLevel2
            else return new uBType(name,
                    descriptionOfParent + " for float2 (8 byte elements)",
                    nodesToFollow,
                    3,
                    new String[]{
                            "MainMemory",
                            "CacheLevel1",
                    },
                    "MainMemory",
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("Uncoalesced")) {
            return new uBMem(name,
                    descriptionOfParent + " with uncoalesced access",
                    2,
                    "arraywalk(){...}",
                    MEMORY_LAMBDAS,
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("All2All")) {
            return new uBMem(name,
                    descriptionOfParent + " with all2all access",
                    2,
                    "arraywalk(){...}",
                    MEMORY_LAMBDAS,
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("All2AllUncoalesced")) {
            return new uBMem(name,
                    descriptionOfParent + " with all2all uncoalesced access",
                    2,
                    "arraywalk(){...}",
                    MEMORY_LAMBDAS,
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("MainMemory")) {
            return new uBMem(name,
                    descriptionOfParent + ": main memory",
                    1,
                    "arraywalk(){...}",
                    MEMORY_LAMBDAS,
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("CacheLevel1")) {
            // CacheLevel1 is level 1 under global memory and level 2 elsewhere. With
            // maxExpertiseNeed 1, "MEMORY/Local/Float" keeps only MainMemory.
            return new uBMem(name,
                    descriptionOfParent + ": cache level 1",
                    (name.startsWith("MEMORY/Global"))
                            ? 1 : 2,
                    "arraywalk(){...}",
                    MEMORY_LAMBDAS,
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("CacheLevel2")) {
            return new uBMem(name,
                    descriptionOfParent + ": cache level 2",
                    2,
                    "arraywalk(){...}",
                    MEMORY_LAMBDAS,
                    depth, maxExpertiseNeed);
        }


        /*****************************************
         *          FEATURES
         *****************************************/

        if (nodeSuffix.equals("FEATURE")) {
            return new uBType(name,
                    "microbenchmarks measuring specific features",
                    nodesToFollow,
                    1,
                    new String[]{
                            "WARPSIZE", "ROOFLINE_MODEL", "MATRIX_MULTIPLICATION", "VECTOR_OPERATIONS", "MEMORY_PATTERNS"
                    },
                    "WARPSIZE",
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("WARPSIZE")) {
            return new uBFeature(name,
                    "Number of work items in a hardware thread (warp)",
                    1,
                    "warpsize(){...}",
                    new ResultType[]{ResultType.WarpSize, ResultType.PerfifoConc},
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("ROOFLINE_MODEL")) {
            return new uBFeature(name,
                    "The roofline model",
                    1,
                    "roofline(){...}",
                    new ResultType[]{ResultType.CIRidgePoint, ResultType.PerfifoConc},
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("MATRIX_MULTIPLICATION")) {
            return new uBFeature(name,
                    "Matrix multiplication",
                    1,
                    "matrixmult(){...}",
                    new ResultType[]{ResultType.MaximalPerformance, ResultType.PerfifoMatrixSize},
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("VECTOR_OPERATIONS")) {
            return new uBFeature(name,
                    "Vector operation",
                    1,
                    "matrixmult(){...}",
                    new ResultType[]{ResultType.MaximalBandwidth, ResultType.BWifoVectorSize},
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("NBR_BANKS")) {
            return new uBFeature(name,
                    "Number of banks of local memory",
                    3,
                    "warpsize(){...}",
                    new ResultType[]{ResultType.WarpSize},
                    depth, maxExpertiseNeed);
        }
        if (nodeSuffix.equals("ILP")) {
            return new uBFeature(name,
                    "Instruction level parallelism",
                    3,
                    "warpsize(){...}",
                    new ResultType[]{ResultType.WarpSize},
                    depth, maxExpertiseNeed);
        }


        /*****************************************
         *          MEMORY EXPERIMENTS
         *****************************************/
        if (nodeSuffix.equals("MEMORY_PATTERNS")) {
            return new uBMemExps(name,
                    "Memory pattern analysis",
                    2,
                    "{...}",
                    new ResultType[]{ResultType.Bandwidth},
                    depth, maxExpertiseNeed);
        }


        // Reached for any suffix without a branch above, including an unknown name in some
        // children array. The exception propagates out of every enclosing constructor and aborts
        // the whole tree.
        throw new IllegalArgumentException("Microbenchmark of type " + name + " not yet supported (uBType.create should be extended)");
    }

}
