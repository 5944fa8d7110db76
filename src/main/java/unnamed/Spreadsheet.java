/*
 * Holds a spreadsheet's cells, row and column sizes and formula dependencies, and keeps computed
 * cell values up to date. Edits go through putCell, which drops the old cell and its dependencies,
 * records the new formula's referenced ranges and marks the cell invalid. recalculate then walks
 * the dependencies outward from every invalid cell and evaluates the affected cells level by
 * level. The sheet converts to and from a seven-part tree, whose text form is stored as one record
 * in a MIDP record store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Spreadsheet
 */
public final class Spreadsheet extends Sexp {
    //
    // Public data
    //
    public boolean notStored = false;
    public Hashtable cells;
    public Hashtable rowSizes;
    public Hashtable colSizes;
    /**
     * Cells whose value must be recomputed at the next recalculate; clearCell and putCell add to
     * it, and evalCell removes from it.
     */
    public Hashtable invalid;
    /**
     * Each entry says that a cell target depends on a rectangular range, and addDependency keeps
     * entries unique.
     */
    public Vector dependencies;
    /**
     * Indexed by the size type: index 1 is the default row size and index 0 the default column
     * size.
     */
    public int[] defaultSizes = { 384, 64 };
    public int viewRows;
    public int viewCols;
    public String title = "untitled";
    /**
     * marked and visiting are only set while recalculate runs, and are reset to null at its end.
     */
    public Hashtable marked;
    public Hashtable visiting;
    //
    // Public functions
    //
    public Spreadsheet()
    {
	super();
	viewRows = 8;
	viewCols = 32;
	this.createTables();
    }
    public final int typeCode()
    { return 0xF; }
    public final int length()
    { return 7; }
    /**
     * Parts 0 to 6 are the sheet's tag symbol, the title, the column sizes, the row sizes, the
     * cells, the default sizes and the view size; fromTree reads them back in the same order.
     */
    public final Sexp getPart(int part)
    {
	switch (part) {
	case 0:  return ((Constants) Dialect.constants).symbols[17];
	case 1:  return new StringAtom(title);
	case 2:  return new ExprList(colSizes);
	case 3:  return new ExprList(rowSizes);
	case 4:  return new ExprList(cells);
	case 5:  return new ExprList(new Sexp[]
	    { new NumberFormula(defaultSizes[0]),
	      new NumberFormula(defaultSizes[1]) });
	case 6:  return new ExprList(new Sexp[]
	    { new NumberFormula(viewRows),
	      new NumberFormula(viewCols) });
	default: return super.getPart(part);
	}
    }
    public static Spreadsheet fromTree(CompoundForm form)
	throws EvalException
    {
	Spreadsheet res = new Spreadsheet();
	res.title = ((Atom)form.first()).getValue();
	res.colSizes = ((ExprList)form.second()).toTable();
	res.rowSizes = ((ExprList)form.third()).toTable();
	Hashtable tbl = ((ExprList)form.getPart(4)).toTable();
	Enumeration iter = tbl.elements();
	while (iter.hasMoreElements()) {
	    res.putCell((Marker)iter.nextElement());
	}
	int end = form.length();
	// Parts 5 and 6 are read only when present, so a shorter form keeps the constructor's default
	// sizes and view size.
	if (end > 5) {
	    ExprList lst = (ExprList)form.getPart(5);
	    res.defaultSizes[0] = lst.getInt(0);
	    res.defaultSizes[1] = lst.getInt(1);
	}
	if (end > 6) {
	    ExprList lst = (ExprList)form.getPart(6);
	    res.viewRows = lst.getInt(0);
	    res.viewCols = lst.getInt(1);
	}
	// Each putCell above set notStored, but a sheet that was just read has nothing left to save.
	res.notStored = false;
	return res;
    }
    //
    // Private functions
    //
    private void createTables()
    {
	this.cells        = new Hashtable();
	this.invalid      = new Hashtable();
	this.rowSizes     = new Hashtable();
	this.colSizes     = new Hashtable();
	this.dependencies = new Vector();
    }
    public final boolean isBlank(int row, int col)
    { return getCell(row, col).isBlank(); }
    public final int totalSize(int type, int len)
    {
	int res = 0;
	Hashtable sizes;
	if (type == 1)
	    sizes = rowSizes;
	else
	    sizes = colSizes;
	// For example, with type 1, len 3 and only row 1 sized to 100, the loop adds 64 + 100 + 64 =
	// 228.
	int def = defaultSizes[type];
	for (int i = 0; i < len; ++i) {
	    LineSize sz = (LineSize)sizes.get(new Integer(i));
	    if (sz != null)
		res += sz.size;
	    else
		res += def;
	}
	return res;
    }
    private void addDependency(int minRow, int minCol,
		       final int maxRow, final int maxCol,
		       final int targetRow, final int targetCol)
    {
	for (int i = dependencies.size() - 1; i >= 0; --i) {
	    Dependency dep = (Dependency)dependencies.elementAt(i);
	    if (dep.minRow == minRow
		&& dep.minCol == minCol
		&& dep.maxRow == maxRow
		&& dep.maxCol == maxCol
		&& dep.targetRow == targetRow
		&& dep.targetCol == targetCol)
		return;
	}
	dependencies.addElement
	    (new Dependency(minRow, minCol,
			    maxRow, maxCol,
			    targetRow, targetCol));
    }
    /**
     * Returns the old cell, or a fresh blank Marker when none existed; either way it is put in
     * invalid so that the cells depending on it get recomputed.
     */
    public final Marker clearCell(int toRow, int toCol)
    {
	// Remove all dependencies to (toRow, toCol)
	for (int i = dependencies.size() - 1; i >= 0; --i) {
	    Dependency dep = (Dependency)dependencies.elementAt(i);
	    if (dep.targetRow == toRow && dep.targetCol == toCol)
		dependencies.removeElementAt(i);
	}
	Marker res = getCell(toRow, toCol);
	cells.remove(res);
	invalid.put(res, res);
	return res;
    }
    public final void setCellFormula(int toRow, int toCol, String text)
	throws ParseException, EvalException
    {
	Sexp expr = Sexp.parseOne(text);
	expr = adjustFormula(expr, toRow, toCol);
	Marker m = getCell(toRow, toCol);
	m = new Marker(toRow, toCol, expr, m.flags);
	putCell(m);
    }
    public final void putCell(Marker m)
    {
	// Remove any old cell with same (row, col)
	clearCell(m.row, m.col);
	// A NIL expression leaves the position empty, but clearCell has already queued it in invalid
	// so its dependents still update.
	if (m.expr != Sexp.NIL) {
	    this.registerDependencies(m.expr, m.row, m.col);
	    this.cells.put(m, m);
	    this.invalid.put(m, m);
	}
	this.notStored = true;
    }
    public final void setCellText(int toRow, int toCol, String text)
	throws FormatException, EvalException
    {
	Sexp expr;
	if (text.length() == 0)
	    expr = Sexp.NIL;
	else {
	    expr = Parsers.current.parseFormula(text);
	    expr = adjustFormula(expr, toRow, toCol);
	}
	Marker m = getCell(toRow, toCol);
	// The cell's format flags carry over to the new cell.
	m = new Marker(toRow, toCol, expr, m.flags);
	this.putCell(m);
    }
    public static Sexp adjustFormula(Sexp expr, int row, int col)
	throws EvalException
    {
	// Only type-4 compound forms are rewritten. Forms headed by symbol 80 become a list of their
	// adjusted arguments without the head, and the other forms are rebuilt only when some argument
	// changed, so an unchanged formula comes back as the same object.
	if (expr.typeCode() == 4) {
	    CompoundForm form = (CompoundForm)expr;
	    if (form.head == ((Constants) Dialect.constants).symbols[19]
		|| form.head == ((Constants) Dialect.constants).symbols[34])
		return Sexp.fromForm(form);
	    else {
		int len = form.length();
		if (form.head == ((Constants) Dialect.constants).symbols[80]) {
		    Sexp[] args = new Sexp[len - 1];
		    for (int i = 1; i < len; ++i)
			args[i - 1] = adjustFormula(form.getPart(i),
						    row, col);
		    return new ExprList(args);
		}
		else {
		    Sexp[] args = new Sexp[len];
		    boolean same = true;
		    args[0] = form.head;
		    for (int i = 1; i < len; ++i) {
			Sexp part = form.getPart(i);
			args[i] = adjustFormula(part, row, col);
			if (part != args[i])
			    same = false;
		    }
		    if (!same)
			expr = Sexp.makeForm(args);
		}
	    }
	}
	return expr;
    }
    private void registerDependencies(Sexp expr, int toRow, int toCol)
    {
	if (expr instanceof CellRef) {
	    CellRef ref = (CellRef)expr;
	    // References with flag 0x10 set add no dependency.
	    if ((ref.flags & 0x10) == 0)
		this.addDependency(ref.row1, ref.col1,
				   ref.row2, ref.col2,
				   toRow, toCol);
	    return;
	}
	if (expr instanceof CompoundForm) {
	    CompoundForm form = (CompoundForm)expr;
	    int len = form.length();
	    // Part 0 is the form's head, so only the arguments are scanned.
	    for (int i = 1; i < len; ++i)
		registerDependencies(form.getPart(i), toRow, toCol);
	}
	if (expr instanceof ExprList) {
	    ExprList lst = (ExprList)expr;
	    for (int i = 0; i < lst.items.length; ++i)
		registerDependencies(lst.items[i], toRow, toCol);
	}
    }
    public final void recalculate(Interpreter p /* = null */)
	throws CycleException
    {
	// Phase one: evalCell gives every invalid cell and each cell reachable through the
	// dependencies a level, so marked ends up holding everything that must be recomputed.
	this.marked = Sexp.newTable(invalid.size());
	this.visiting = new Hashtable(10);
	Enumeration iter;
	// evalCell removes the cell from invalid, so restart the enumeration each time
	while ((iter = invalid.elements()).hasMoreElements())
	    evalCell((Marker)iter.nextElement(), 0);
	this.visiting = null;
	int level = 0;
	Binding b = null;
	Sexp val;
	// Phase two evaluates level 0, then level 1, and so on, so a cell is computed after every
	// marked cell it depends on. A formula that fails to evaluate gets ConsForm.empty as its
	// value, and p may be null.
	while (marked.size() > 0) {
	    iter = marked.elements();
	    while (iter.hasMoreElements()) {
		b = (Binding)iter.nextElement();
		if (b.level == level) {
		    val = ConsForm.empty;
		    Sexp.debugPrint("recalculating cell: "
				    + b.location.toString());
		    try {
			val = b.location.expr.evaluate();
		    }
		    catch (EvalException err) {
			Sexp.debugPrint("error while recalculating cells: "
					+ err.getMessage());
		    }
		    Sexp.debugPrint("new value: " + val.toString());
		    b.location.value = val;
		    marked.remove(b.location);
		    if (p != null)
			p.onRecalculated(b.location.row, b.location.col);
		}
	    }
	    ++level;
	}
	this.marked = null;
    }
    private void evalCell(Marker m, int level) throws CycleException
    {
	// visiting holds the cells on the current recursion path. Reaching one of them again means the
	// formulas form a cycle.
	if (visiting.containsKey(m))
	    throw new CycleException();
	visiting.put(m, m);
	invalid.remove(m);
	Binding prev = (Binding)marked.get(m);
	// A cell is revisited only when it is reached at a deeper level, so it keeps its longest
	// distance from an invalid cell. For example, with A invalid, B depending on A, and C
	// depending on both: A gets 0 and B gets 1. C gets 1 through A and is raised to 2 through B,
	// so C is evaluated after B.
	if (prev == null || prev.level < level) {
	    Binding b = new Binding(m, level);
	    marked.put(m, b);
	    for (int i = dependencies.size() - 1; i >= 0; --i) {
		Dependency dep = (Dependency)dependencies.elementAt(i);
		if (m.row >= dep.minRow && m.row <= dep.maxRow
		    && m.col >= dep.minCol && m.col <= dep.maxCol) {
		    Marker target = getCell(dep.targetRow, dep.targetCol);
		    evalCell(target, level + 1);
		}
	    }
	}
	// Removing the cell when its branch ends lets the same cell be reached again along another
	// path without counting as a cycle.
	visiting.remove(m);
    }
    public final void shiftCells(int fromRow, int fromCol,
				 int rdiff, int cdiff)
    {
	// Dependencies and invalid are rebuilt from scratch, because each kept cell registers again at
	// its new position below.
	Hashtable table = newTable(cells.size());
	this.dependencies.removeAllElements();
	this.invalid.clear();
	Enumeration iter = cells.elements();
	while (iter.hasMoreElements()) {
	    Marker m = (Marker)iter.nextElement();
	    boolean del = false;
	    // With a negative shift, cells that fall into the closed band are deleted. For example,
	    // with fromRow 5 and rdiff -2, rows 5 and 6 are removed and row 7 moves to 5.
	    if (m.row >= fromRow) {
		if (rdiff < 0
		    && m.row + rdiff < fromRow)
		    del = true;
		else
		    m.row += rdiff;
	    }
	    if (m.col >= fromCol) {
		if (cdiff < 0
		    && m.col + cdiff < fromCol)
		    del = true;
		else
		    m.col += cdiff;
	    }
	    if (!del) {
		// Only cells whose formula was rewritten by withBox are queued for recalculation.
		Sexp form = m.expr.withBox(fromRow, fromCol,
					   rdiff, cdiff);
		if (m.expr != form) {
		    m.expr = form;
		    invalid.put(m, m);
		}
		table.put(m, m);
		registerDependencies(m.expr, m.row, m.col);
	    }
	}
	// The markers had their row and col changed in place, so they are stored in a new table built
	// from their new positions.
	this.cells = table;
	shiftSizes(this.rowSizes, fromRow, rdiff);
	shiftSizes(this.colSizes, fromCol, cdiff);
    }
    private static void shiftSizes(Hashtable sizes, int from, int diff)
    {
	// The sizes are put back into the emptied table, so that a size moved onto the index of
	// another neither replaces it nor is met again. Sizes in a deleted band are dropped.
	Sexp[] all = new ExprList(sizes).items;
	sizes.clear();
	for (int i = 0; i < all.length; ++i) {
	    LineSize sz = (LineSize)all[i];
	    // For example, with from 5 and diff -2, sizes 5 and 6 are dropped and size 7 becomes 5,
	    // matching shiftCells.
	    if (sz.index >= from) {
		if (diff < 0 && sz.index < from - diff)
		    continue;
		sz.index += diff;
	    }
	    sizes.put(sz, sz);
	}
    }
    public final void moveCell(int fromRow, int fromCol,
			       int rdiff, int cdiff)
    {
	if (rdiff == 0 && cdiff == 0)
	    return;
	int toRow = fromRow + rdiff;
	int toCol = fromCol + cdiff;
	Marker m = getCell(fromRow, fromCol);
	Sexp form = m.expr.withRange(rdiff, cdiff);
	// The formula is copied to the target with its references moved by withRange, keeping the
	// flags; the source cell is left unchanged.
	m = new Marker(toRow, toCol, form, m.flags);
	this.putCell(m);
    }
    public final Marker getCell(int row, int col)
    {
	// Cells are looked up by (row << 16) | col; for example, row 2 and col 3 give 131075. Keys
	// stay distinct only while col fits in 16 bits.
	Marker m = (Marker)cells.get(new Integer((row << 16) | col));
	if (m == null)
	    m = new Marker(row, col, Sexp.NIL, 0);
	return m;
    }
    public final Sexp getValue(int row, int col)
    { return getCell(row, col).value; }
    public final LineSize getSize(int type, int i)
    {
	Hashtable sizes;
	if (type == 1)
	    sizes = rowSizes;
	else
	    sizes = colSizes;
	LineSize res = (LineSize)sizes.get(new Integer(i));
	if (res == null)
	    res = new LineSize(i, defaultSizes[type]);
	return res;
    }
    public final void save(String toRS)
	throws RecordStoreException
    {
	ByteArrayOutputStream bytes = null;
	DataOutputStream data = null;
	byte[] recordBytes = null;
	String str;
	try {
	    // Create byte array from string data
	    str = this.toString();
	    bytes = new ByteArrayOutputStream(str.length());
	    data = new DataOutputStream(bytes);
	    // Write string
	    try {
		// writeUTF throws an IOException when the encoded text exceeds 65535 bytes, and that is
		// reported as a RecordStoreException.
		data.writeUTF(str);
	    }
	    catch (IOException ioe) {
		throw new RecordStoreException("writeUTF() error");
	    }
	}
	finally {
	    if (data != null) {
		try {
		    data.flush();
		    data.close();
		}
		catch (IOException ioe) {
		    Sexp.debugPrint("exception when closing DataOutputStream");
		}
	    }
	    if (bytes != null) {
		try {
		    bytes.flush();
		    // The bytes are taken before close, and only after the DataOutputStream has been
		    // flushed into them.
		    recordBytes = bytes.toByteArray();
		    bytes.close();
		}
		catch (IOException ioe) {
		    Sexp.debugPrint("exception when closing ByteArrayOutputStream");
		}
	    }
	}
	// Destroy the previous record store
	try {
	    // The whole store is deleted first so that the sheet is written as its only record. A
	    // failure here, such as when the store does not exist yet, is ignored.
	    RecordStore.deleteRecordStore(toRS);
	}
	catch (RecordStoreException rse) { }
	// Save into a record store
	RecordStore rs = RecordStore.openRecordStore(toRS, true);
	try
	{ rs.addRecord(recordBytes, 0, recordBytes.length); }
	finally { if (rs != null) rs.closeRecordStore(); }
    }
    public static Spreadsheet load(String fromRS)
	throws RecordStoreException, ParseException, EvalException
    {
	RecordStore rs = RecordStore.openRecordStore(fromRS, false);
	byte[] recordBytes = null;
	// Record IDs in a record store start at 1, so this is the record written by save into the
	// freshly created store.
	try { recordBytes = rs.getRecord(1); }
	finally { if (rs != null) rs.closeRecordStore(); }
	ByteArrayInputStream bytes = null;
	DataInputStream data = null;
	String str = null;
	try {
	    // Create string data from byte array
	    bytes = new ByteArrayInputStream(recordBytes);
	    data = new DataInputStream(bytes);
	    // Read string
	    try {
		str = data.readUTF();
	    }
	    catch (IOException ioe) {
		throw new RecordStoreException("readUTF() error");
	    }
	}
	finally {
	    if (data != null)
		try { data.close(); } catch (IOException ioe) { }
	    if (bytes != null)
		try { bytes.close(); } catch (IOException ioe) { }
	}
	return Spreadsheet.fromTree((CompoundForm)Sexp.parseOne(str));
    }
    public static void deleteStore(String toRS) throws RecordStoreException
    { RecordStore.deleteRecordStore(toRS); }
    public static ExprList listStores()
    {
	String[] stores = RecordStore.listRecordStores();
	// listRecordStores returns null when the application has no record stores, and that case gives
	// an empty list.
	int len = (stores != null) ? stores.length : 0;
	Sexp[] res = new Sexp[len];
	for (int i = 0; i < len; ++i)
	    res[i] = new StringAtom(stores[i]);
	return new ExprList(res);
    }
}
