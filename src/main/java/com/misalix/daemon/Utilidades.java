/*
 * Formats the current local date and time as zero-padded strings: day/month/year and
 * hour:minute:second, underscore-joined variants, and variants that take a caller-chosen
 * separator. Every method builds its own GregorianCalendar in the default time zone, so a date
 * from one call and a time from another come from separate clock readings and may straddle
 * midnight.
 */
package com.misalix.daemon;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Utilidades {

    public static String getFecha ()
    {
        String fecha = "";
        Calendar gc = new GregorianCalendar();

        // A single-digit day such as 5 becomes "5" and is padded to "05"; the year below is never
        // padded.
        String dia = new Integer (gc.get (Calendar.DAY_OF_MONTH)).toString ();

        if (dia.length () == 1)
            dia = "0" + dia;

        // Calendar.MONTH counts from zero, so March reads as 2 and the +1 gives 3, padded to "03".
        String mes = new Integer (gc.get (Calendar.MONTH) + 1).toString ();

        if (mes.length () == 1)
            mes = "0" + mes;

        String anio = new Integer (gc.get (Calendar.YEAR)).toString ();

        fecha = dia + "/" + mes + "/" + anio;

        return fecha;
    }

    public static String getHora ()
    {
        String hora = "";
        Calendar gc = new GregorianCalendar();

        String segundo = new Integer (gc.get (Calendar.SECOND)).toString ();

        if (segundo.length () == 1)
            segundo = "0" + segundo;

        String minuto = new Integer (gc.get (Calendar.MINUTE)).toString ();

        if (minuto.length () == 1)
            minuto = "0" + minuto;

        // HOUR_OF_DAY is the 24-hour field, so 9 p.m. yields "21" rather than "09".
        String horaInt = new Integer (gc.get (Calendar.HOUR_OF_DAY)).toString ();

        if (horaInt.length () == 1)
            horaInt = "0" + horaInt;

        hora = horaInt + ":" + minuto + ":" + segundo;

        return hora;
    }

    public static String getFechaArchivo ()
    {
        String fecha = "";
        Calendar gc = new GregorianCalendar();

        String dia = new Integer (gc.get (Calendar.DAY_OF_MONTH)).toString ();

        if (dia.length () == 1)
            dia = "0" + dia;

        String mes = new Integer (gc.get (Calendar.MONTH) + 1).toString ();

        if (mes.length () == 1)
            mes = "0" + mes;

        String anio = new Integer (gc.get (Calendar.YEAR)).toString ();

        // Underscores replace slashes, for example "05_03_" followed by the year, so the text can
        // sit inside a file name.
        fecha = dia + "_" + mes + "_" + anio;

        return fecha;
    }

    public static String getHoraArchivo ()
    {
        String hora = "";
        Calendar gc = new GregorianCalendar();

        String segundo = new Integer (gc.get (Calendar.SECOND)).toString ();

        if (segundo.length () == 1)
            segundo = "0" + segundo;

        String minuto = new Integer (gc.get (Calendar.MINUTE)).toString ();

        if (minuto.length () == 1)
            minuto = "0" + minuto;

        String horaInt = new Integer (gc.get (Calendar.HOUR_OF_DAY)).toString ();

        if (horaInt.length () == 1)
            horaInt = "0" + horaInt;

        // Gives hh_mm_ss, such as 21_07_04, with underscores in place of colons so the text can
        // sit in a file name.
        hora = horaInt + "_" + minuto + "_" + segundo;

        return hora;
    }

    public static String getFecha (String separator)
    {
        String fecha = "";
        Calendar gc = new GregorianCalendar();

        String dia = new Integer (gc.get (Calendar.DAY_OF_MONTH)).toString ();

        if (dia.length () == 1)
            dia = "0" + dia;

        String mes = new Integer (gc.get (Calendar.MONTH) + 1).toString ();

        if (mes.length () == 1)
            mes = "0" + mes;

        String anio = new Integer (gc.get (Calendar.YEAR)).toString ();

        // The separator goes in as is: an empty one gives ddmmyyyy, and a null one is concatenated
        // as the text "null".
        fecha = dia + separator + mes + separator + anio;

        return fecha;
    }

    public static String getHora (String separator)
    {
        String hora = "";
        Calendar gc = new GregorianCalendar();

        String segundo = new Integer (gc.get (Calendar.SECOND)).toString ();

        if (segundo.length () == 1)
            segundo = "0" + segundo;

        String minuto = new Integer (gc.get (Calendar.MINUTE)).toString ();

        if (minuto.length () == 1)
            minuto = "0" + minuto;

        String horaInt = new Integer (gc.get (Calendar.HOUR_OF_DAY)).toString ();

        if (horaInt.length () == 1)
            horaInt = "0" + horaInt;

        // Same padding as getHora(), but joined with the given separator, so passing ":" matches
        // it.
        hora = horaInt + separator + minuto + separator + segundo;

        return hora;
    }
}
