package uoc.ows.common;

/**
 * Excepción de la aplicación. El mensaje dice cuál de los errores siguientes se ha producido.
 */
public class OWSException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final String ERR_DRV = "Error al cargar el driver de la BBDD";
	public static final String ERR_NOT_FILE = "No se encuentra el fichero de propiedades";
	public static final String ERR_PROPERTIES = "Error al leer el fichero de propiedades";
	public static final String ERR_CONECTION = "Error de conexión con la BBDD";
	public static final String ERR_SQL = "Error SQL";
	public static final String ERR_BD_STOP = "Error al cerrar la conexión con la BBDD";
	public static final String ERR_DESC_EXEC = "Error en la ejecución";

	public OWSException(String error) {
		super(error);
	}
}
