/*
 * Holds request-wide settings: encoding, query text, three session strings, an int query-log flag,
 * an OR-operator flag, a spell-correction query with its paired number, a timeout and a trace-log
 * timeout. All of it is plain getter and setter state. init() resets it, and the constructor calls
 * init().
 */
package QueryAPI500;

public class CommonInfo {
    private String encoding_;
    private String query_;
    private String session1_;
    private String session2_;
    private String session3_;
    private int nQueryLog_;
    private boolean bOrOperator_;
    private String spellCorrectionQuery_;
    private int nUnder_;
    private int nTimeout_;
    private int nTraceLogTimeout_;
    
    public CommonInfo() {
        init();
    }
    
    /**
     * Defaults are query logging on (Const.INT_TRUE), OR operator off, timeout 0 and trace-log
     * timeout -1. Every string starts as null.
     */
    public void init() {
        encoding_ = null;
        query_ = null;
        session1_ = null;
        session2_ = null;
        session3_ = null;
        nQueryLog_ = Const.INT_TRUE;
        spellCorrectionQuery_ = null;
        nUnder_ = 0;
        bOrOperator_ = false;
        nTimeout_ = 0;
        nTraceLogTimeout_ = -1;
    }

    public void setEncoding(String encoding) {
        encoding_ = encoding;
    }
    
    public String getEncoding() {
        return encoding_;
    }
    
    public boolean hasSessions()
    {
        // Sessions count as present only when all three are non-null. Setting one or two of them
        // leaves this false.
        if (session1_ != null && session2_ != null && session3_ != null) return true;
        return false;
    }
    
    public void setSessions(String session1, String session2, String session3) {
        session1_ = session1;
        session2_ = session2;
        session3_ = session3;
    }
    
    public String getSession1() {
        return session1_;
    }
    
    public String getSession2() {
        return session2_;
    }
    
    public String getSession3() {
        return session3_;
    }
    
    public void setQuery(String query) {
        query_ = query;
    }
    
    public String getQuery() {
        return query_;
    }
    
    /**
     * Takes an int flag rather than a boolean. init() sets it to Const.INT_TRUE.
     */
    public void setQueryLog(int nQueryLog) {
        nQueryLog_ = nQueryLog;
    }
    
    public int getQueryLog() {
        return nQueryLog_;
    }
    
    public void setOrOperator(boolean bOrOperator) {
        bOrOperator_ = bOrOperator;
    }
    
    public boolean isOrOperator() {
        return bOrOperator_;
    }
    
    /**
     * The query and the number returned by getUnder() are stored as a pair, so each call replaces
     * both.
     */
    public void setSpellCorrectionQuery(String query, int nUnder) {
        spellCorrectionQuery_ = query;
        nUnder_ = nUnder;
    }
    
    public String getSpellCorrectionQuery() {
        return spellCorrectionQuery_;
    }
    
    public int getUnder() {
        return nUnder_;
    }
    
    public void setTimeout(int nTimeout) {
        nTimeout_ = nTimeout;
    }
    
    public int getTimeout() {
        return nTimeout_;
    }
    
    public void setTraceLogTimeout(int nTraceLogTimeout) {
        nTraceLogTimeout_ = nTraceLogTimeout;
    }
    
    public int getTraceLogTimeout() {
        return nTraceLogTimeout_;
    }

}
