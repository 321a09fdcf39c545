/*
 * Orders files with directories before plain files; within each group, names compare by the
 * default-locale Collator.
 */
package app.calendar;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;

@SuppressWarnings({"unchecked", "rawtypes"})
public class FileComparator implements Comparator {
	public Collator collator = Collator.getInstance();

	@Override
	public int compare(Object o1, Object o2) {
		if (o1 == o2) return 0;

		File f1 = (File)o1;
		File f2 = (File)o2;
		
		if ( f1.isDirectory() && f2.isFile() )
			return -1;
		else if ( f1.isFile() && f2.isDirectory() )
			return 1;
		
		return collator.compare(f1.getName(), f2.getName());
	}
}
