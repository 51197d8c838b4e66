/*
 * Derives the catalog database file name from a ClientConfig. The constructor stores the
 * environment and turns the config's calendar into a date string, but only when that calendar lies
 * at or after the start of tomorrow. It then composes the name from both fields.
 */
package app.catalog.db;

import agi.util.Environment;

import app.client.ClientConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class CatalogDbConfig
{
    public final Environment   environment;
    public final String        date;
    public final String        databaseName;

    public CatalogDbConfig( ClientConfig config )
    {
        super();
        config.getApplicationContext();
        this.environment = config.getEnvironment();
        this.date = formatDate( config.getCalendar() );
        // This must run after environment and date are assigned, since buildDatabaseName reads
        // both fields.
        this.databaseName = buildDatabaseName();
    }

    public final String buildDatabaseName()
    {
        // A production-like environment with a null date gives AGICatalog.db. Otherwise each part
        // adds a hyphen-prefixed suffix: first the lowercased environment name, then the date with
        // its slashes turned into hyphens, before .db.
        StringBuilder builder = new StringBuilder( "AGICatalog" );
        if ( !environment.isProductionLike() )
        {
            builder.append( "-" ).append( environment.name().toLowerCase() );
        }
        if ( date != null )
        {
            builder.append( "-" ).append( date.replace( "/", "-" ) );
        }
        builder.append( ".db" );
        return builder.toString();
    }

    public final String formatDate( Calendar calendar )
    {
        String date;
        if ( isTomorrowOrLater( calendar ) )
        {
            date = new SimpleDateFormat( "MM/dd/yyyy" ).format( calendar.getTime() );
        }
        else
        {
            // A null date leaves the file name without a date suffix.
            date = null;
        }
        return date;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public Environment getEnvironment()
    {
        return environment;
    }

    public String getDate()
    {
        return date;
    }

    // True when the calendar is at or after the start of tomorrow
    public final boolean isTomorrowOrLater( Calendar calendar )
    {
        boolean tomorrowOrLater = false;
        if ( calendar != null )
        {
            // This is midnight today in the default time zone, plus one day. The comparison is by
            // instant, so any time during tomorrow or later counts, and a null calendar stays
            // false.
            Calendar dateToday = Calendar.getInstance();
            dateToday.set( Calendar.HOUR_OF_DAY, 0 );
            dateToday.set( Calendar.MINUTE, 0 );
            dateToday.set( Calendar.SECOND, 0 );
            dateToday.set( Calendar.MILLISECOND, 0 );
            dateToday.add( Calendar.DAY_OF_MONTH, 1 );
            tomorrowOrLater = calendar.compareTo( dateToday ) >= 0;
        }
        return tomorrowOrLater;
    }
}
