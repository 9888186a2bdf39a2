/*
 * Extends FieldSet with highlight and snippet flags. initDocumentField resets the inherited set
 * through initFieldSet and turns both flags off.
 */
package QueryAPI500;

public class DocumentField extends FieldSet {
    private boolean bHighlight_;
    private boolean bSnippet_;

    /* constructor */
    public DocumentField() {
        initDocumentField();
    }

    public void initDocumentField()
    {
        initFieldSet();
        bHighlight_ = false;
        bSnippet_ = false;
    }

    public void set(boolean bHighlight, boolean bSnippet)
    {
        bHighlight_ = bHighlight;
        bSnippet_ = bSnippet;
    }

    public boolean isHighlight()
    {
        return bHighlight_;
    }

    public boolean isSnippet()
    {
        return bSnippet_;
    }


}
