package app.model;

/** One search hit: a journal, memo, sticky note or task row (type as in stasks/journals). */
public class SearchResult {
	public long id;
	public int type;
	public long time;	// timestamp of a journal, endtime of a task
	public int status;
	public String title;
}
