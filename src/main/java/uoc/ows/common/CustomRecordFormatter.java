package uoc.ows.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formato de una línea por registro: fecha, nivel y mensaje.
 */
public class CustomRecordFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis()))
				+ " " + record.getLevel() + " " + formatMessage(record) + System.lineSeparator();
	}
}
