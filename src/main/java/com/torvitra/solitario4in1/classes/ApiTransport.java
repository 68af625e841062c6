package com.torvitra.solitario4in1.classes;

import com.google.gson.annotations.Expose;
import com.sybenex.solitaire.classes.Record;

/**
 * The records server's answer: one game's list, best first, and for addRecord the record sent
 * with its position.
 */
public class ApiTransport {
	@Expose
	private Record[] records=null;
	@Expose
	private Record record=null;

	public Record[] getRecords() {return records;}
	public Record getRecord() {return record;}
}
