/*
 * Turns the current row of an Android Cursor into catalog model objects, with one static reader
 * per row shape: readPage gives an AppItem, readTemplate a Page, readCategory a ContentDetails and
 * readItem a ContentItem. Every reader looks each column up by name with getColumnIndex, so the
 * cursor's projection must contain the named columns. The shared columns come from two helpers:
 * readEntityFields copies id and refresh_date, and readContentFields adds mime_type, title and
 * thumb_url on top of it. The readers never move the cursor, so the caller positions it before
 * each call.
 */
package app.catalog.db;

import agi.client.catalog.Content;

import android.database.Cursor;

import app.catalog.AppItem;
import app.catalog.CatalogFactory;
import app.catalog.CatalogNode;
import app.catalog.ContentDetails;
import app.catalog.ContentItem;
import app.catalog.Page;

import java.util.HashMap;
import java.util.Map;

public class CatalogCursorMapper
{
    public static AppItem readPage( Cursor cursor )
    {
        // The factory supplies the AppItem, and the shared content columns are filled first. The
        // page columns follow: click_url, content_id and google_play_sku are read as strings, and
        // last_modified as a long.
        AppItem data = CatalogFactory.getInstance().createAppItem();
        CatalogCursorMapper.readContentFields( data, cursor );
        data.setClickUrl( cursor.getString( cursor.getColumnIndex( "click_url" ) ) );
        data.setId( cursor.getString( cursor.getColumnIndex( "content_id" ) ) );
        data.setLastModified( cursor.getLong( cursor.getColumnIndex( "last_modified" ) ) );
        data.setPath( cursor.getString( cursor.getColumnIndex( "navigation" ) ) );
        data.setSku( cursor.getString( cursor.getColumnIndex( "google_play_sku" ) ) );
        return data;
    }

    public static Page readTemplate( Cursor cursor )
    {
        // The template column is read before the object exists because the factory takes it to
        // choose the Page to create. Only the entity columns are shared here, not the content
        // ones.
        String template = cursor.getString( cursor.getColumnIndex( "template" ) );
        Page data = CatalogFactory.getInstance().createPage( template );
        CatalogCursorMapper.readEntityFields( data, cursor );
        data.setName( cursor.getString( cursor.getColumnIndex( "name" ) ) );
        data.setUrl( cursor.getString( cursor.getColumnIndex( "location" ) ) );
        return data;
    }

    public static ContentDetails readCategory( Cursor cursor )
    {
        // Three columns go into text fields of the ContentDetails: navigation into subtitle,
        // details_url into title3 and parent_category into summary.
        ContentDetails data = CatalogFactory.getInstance().createCategory();
        CatalogCursorMapper.readContentFields( data, cursor );
        data.setSubtitle( cursor.getString( cursor.getColumnIndex( "navigation" ) ) );
        data.setTitle3( cursor.getString( cursor.getColumnIndex( "details_url" ) ) );
        data.setSummary( cursor.getString( cursor.getColumnIndex( "parent_category" ) ) );
        return data;
    }

    public static ContentItem readItem( Cursor cursor )
    {
        ContentItem data = CatalogFactory.getInstance().createProduct();
        CatalogCursorMapper.readContentFields( data, cursor );
        data.setId( cursor.getString( cursor.getColumnIndex( "content_id" ) ) );
        data.setTitle2( cursor.getString( cursor.getColumnIndex( "description" ) ) );
        data.setSubtitle( cursor.getString( cursor.getColumnIndex( "cover_verse" ) ) );
        data.setSummary( cursor.getString( cursor.getColumnIndex( "inside_verse" ) ) );
        data.setTimestamp( cursor.getLong( cursor.getColumnIndex( "last_modified" ) ) );
        // is_free is read inverted into locked, so 0 gives locked true and any other value gives
        // false. is_new counts as featured only when it is strictly positive.
        data.setLocked( cursor.getShort( cursor.getColumnIndex( "is_free" ) ) == 0 );
        data.setFeatured( cursor.getShort( cursor.getColumnIndex( "is_new" ) ) > 0 );
        data.setImageUrl2( cursor.getString( cursor.getColumnIndex( "parent_id" ) ) );
        // Older queries may not include the parent columns
        if ( cursor.getColumnIndex( "parent_location" ) != -1 )
        {
            data.setThumbnail( cursor.getString( cursor.getColumnIndex( "parent_location" ) ) );
        }
        if ( cursor.getColumnIndex( "parent_title" ) != -1 )
        {
            data.setBanner( cursor.getString( cursor.getColumnIndex( "parent_title" ) ) );
        }
        // Only send columns that are not SQL NULL get a key, so a missing key means the column was
        // NULL. CatalogValues.buildItemValues writes features.get(key) back, and that is null for
        // a missing key, so the column is stored as NULL again.
        Map< String, Boolean > features = new HashMap< >();
        if ( !cursor.isNull( cursor.getColumnIndex( "email_send" ) ) )
        {
            features.put( "email", cursor.getShort( cursor.getColumnIndex( "email_send" ) ) > 0 );
        }
        if ( !cursor.isNull( cursor.getColumnIndex( "facebook_send" ) ) )
        {
            features.put( "facebook", cursor.getShort( cursor.getColumnIndex( "facebook_send" ) ) > 0 );
        }
        if ( !cursor.isNull( cursor.getColumnIndex( "print_send" ) ) )
        {
            features.put( "print", cursor.getShort( cursor.getColumnIndex( "print_send" ) ) > 0 );
        }
        if ( !cursor.isNull( cursor.getColumnIndex( "sms_send" ) ) )
        {
            features.put( "sms", cursor.getShort( cursor.getColumnIndex( "sms_send" ) ) > 0 );
        }
        if ( !cursor.isNull( cursor.getColumnIndex( "twitter_send" ) ) )
        {
            features.put( "twitter", cursor.getShort( cursor.getColumnIndex( "twitter_send" ) ) > 0 );
        }
        data.setFeatures( features );
        data.setKind( cursor.getString( cursor.getColumnIndex( "print_price" ) ) );
        data.setPath( cursor.getString( cursor.getColumnIndex( "google_play_sku" ) ) );
        return data;
    }

    public static void readEntityFields( CatalogNode data, Cursor cursor )
    {
        // Every catalog row carries these two columns, id and refresh_date, and both are read as
        // longs.
        data.setRowId( cursor.getLong( cursor.getColumnIndex( "id" ) ) );
        data.setLoadedAt( cursor.getLong( cursor.getColumnIndex( "refresh_date" ) ) );
    }

    public static void readContentFields( Content data, Cursor cursor )
    {
        // Content is accepted here and passed on to readEntityFields, so every content row gets
        // the entity columns before mime_type, title and thumb_url.
        readEntityFields( data, cursor );
        data.setUrl( cursor.getString( cursor.getColumnIndex( "mime_type" ) ) );
        data.setTitle( cursor.getString( cursor.getColumnIndex( "title" ) ) );
        data.setImageUrl( cursor.getString( cursor.getColumnIndex( "thumb_url" ) ) );
    }
}
