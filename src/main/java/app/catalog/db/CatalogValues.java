/*
 * Converts catalog model objects into Android ContentValues, keyed by the same column names that
 * CatalogCursorMapper reads. Each row shape has a pair of builders. The Values builder puts every
 * column for a full write. The Update builder compares the object with a previous one, puts only
 * the columns whose values differ, and falls back to the full set when previous is null.
 * valuesDiffer decides each comparison, and nullToEmpty turns null strings into empty ones for the
 * columns that use it; the other columns keep null and are stored as NULL.
 */
package app.catalog.db;

import agi.client.catalog.Content;

import android.content.ContentValues;

import app.catalog.AppItem;
import app.catalog.ContentDetails;
import app.catalog.ContentItem;
import app.catalog.Page;

import java.util.Map;

public class CatalogValues
{
    public static ContentValues buildTemplateValues( Page data )
    {
        // Only name, template and location are put; unlike the page, category and item builders,
        // no id column is put here.
        ContentValues values = new ContentValues();
        values.put( "name", nullToEmpty( data.getName() ) );
        values.put( "template", nullToEmpty( data.getTemplate() ) );
        values.put( "location", nullToEmpty( data.getUrl() ) );
        return values;
    }

    public static ContentValues buildTemplateUpdate( Page data, Page previous )
    {
        ContentValues values;
        // A null previous gives the full value set, which carries no refresh_date. Otherwise each
        // column is compared on the raw getter values before nullToEmpty, so a new null name
        // against a previous "" counts as a change and writes "" again.
        if ( previous == null )
        {
            values = buildTemplateValues( data );
        }
        else
        {
            values = new ContentValues();
            if ( valuesDiffer( data.getName(), previous.getName() ) )
            {
                values.put( "name", nullToEmpty( data.getName() ) );
            }
            if ( valuesDiffer( data.getTemplate(), previous.getTemplate() ) )
            {
                values.put( "template", nullToEmpty( data.getTemplate() ) );
            }
            if ( valuesDiffer( data.getUrl(), previous.getUrl() ) )
            {
                values.put( "location", nullToEmpty( data.getUrl() ) );
            }
            // Nothing changed: only mark the row as refreshed
            if ( values.size() == 0 )
            {
                // refresh_date is written in whole seconds by integer division, so 12,345 ms
                // becomes 12.
                values.put( "refresh_date", System.currentTimeMillis() / 1000 );
            }
        }
        return values;
    }

    public static ContentValues buildPageValues( AppItem data )
    {
        // The row id and every page column are put. navigation and google_play_sku keep nulls,
        // while content_id and click_url become empty strings.
        ContentValues values = new ContentValues();
        values.put( "id", data.getRowId() );
        values.put( "content_id", nullToEmpty( data.getId() ) );
        values.put( "last_modified", data.getLastModified() );
        values.put( "navigation", data.getPath() );
        values.put( "click_url", nullToEmpty( data.getClickUrl() ) );
        values.put( "google_play_sku", data.getSku() );
        return values;
    }

    public static ContentValues buildPageUpdate( AppItem data, AppItem previous )
    {
        ContentValues values;
        if ( previous == null )
        {
            values = buildPageValues( data );
        }
        else
        {
            // Unlike the template and content updates, no refresh_date is added here, so an
            // unchanged page yields an empty ContentValues. last_modified is compared as a
            // primitive with !=.
            values = new ContentValues();
            if ( valuesDiffer( data.getId(), previous.getId() ) )
            {
                values.put( "content_id", nullToEmpty( data.getId() ) );
            }
            if ( data.getLastModified() != previous.getLastModified() )
            {
                values.put( "last_modified", data.getLastModified() );
            }
            if ( valuesDiffer( data.getPath(), previous.getPath() ) )
            {
                values.put( "navigation", data.getPath() );
            }
            if ( valuesDiffer( data.getClickUrl(), previous.getClickUrl() ) )
            {
                values.put( "click_url", nullToEmpty( data.getClickUrl() ) );
            }
            if ( valuesDiffer( data.getSku(), previous.getSku() ) )
            {
                values.put( "google_play_sku", data.getSku() );
            }
        }
        return values;
    }

    public static ContentValues buildCategoryValues( ContentDetails data )
    {
        // Only id and the three category columns are put here. The shared title, mime_type and
        // thumb_url columns come from buildContentValues instead, and readCategory reads them
        // through readContentFields.
        ContentValues values = new ContentValues();
        values.put( "id", data.getRowId() );
        values.put( "navigation", nullToEmpty( data.getSubtitle() ) );
        values.put( "details_url", nullToEmpty( data.getTitle3() ) );
        values.put( "parent_category", nullToEmpty( data.getSummary() ) );
        return values;
    }

    public static ContentValues buildCategoryUpdate( ContentDetails data, ContentDetails previous )
    {
        ContentValues values;
        if ( previous == null )
        {
            values = buildCategoryValues( data );
        }
        else
        {
            // As with pages, an unchanged category returns an empty ContentValues.
            values = new ContentValues();
            if ( valuesDiffer( data.getSubtitle(), previous.getSubtitle() ) )
            {
                values.put( "navigation", nullToEmpty( data.getSubtitle() ) );
            }
            if ( valuesDiffer( data.getTitle3(), previous.getTitle3() ) )
            {
                values.put( "details_url", nullToEmpty( data.getTitle3() ) );
            }
            if ( valuesDiffer( data.getSummary(), previous.getSummary() ) )
            {
                values.put( "parent_category", nullToEmpty( data.getSummary() ) );
            }
        }
        return values;
    }

    public static ContentValues buildContentValues( Content data )
    {
        // These are the three content columns that readContentFields reads back: getUrl goes to
        // mime_type, getTitle to title and getImageUrl to thumb_url, each null turned into an
        // empty string.
        ContentValues values = new ContentValues();
        values.put( "mime_type", nullToEmpty( data.getUrl() ) );
        values.put( "title", nullToEmpty( data.getTitle() ) );
        values.put( "thumb_url", nullToEmpty( data.getImageUrl() ) );
        return values;
    }

    public static ContentValues buildContentUpdate( Content data, Content previous )
    {
        ContentValues values;
        if ( previous == null )
        {
            values = buildContentValues( data );
        }
        else
        {
            values = new ContentValues();
            if ( valuesDiffer( data.getUrl(), previous.getUrl() ) )
            {
                values.put( "mime_type", nullToEmpty( data.getUrl() ) );
            }
            if ( valuesDiffer( data.getTitle(), previous.getTitle() ) )
            {
                values.put( "title", nullToEmpty( data.getTitle() ) );
            }
            if ( valuesDiffer( data.getImageUrl(), previous.getImageUrl() ) )
            {
                values.put( "thumb_url", nullToEmpty( data.getImageUrl() ) );
            }
            // Nothing changed: only mark the row as refreshed
            if ( values.size() == 0 )
            {
                values.put( "refresh_date", System.currentTimeMillis() / 1000 );
            }
        }
        return values;
    }

    public static ContentValues buildItemValues( ContentItem data )
    {
        ContentValues values = new ContentValues();
        values.put( "id", data.getRowId() );
        values.put( "content_id", nullToEmpty( data.getId() ) );
        values.put( "description", nullToEmpty( data.getTitle2() ) );
        values.put( "cover_verse", data.getSubtitle() );
        values.put( "inside_verse", data.getSummary() );
        values.put( "last_modified", data.getTimestamp() );
        // is_free stores the negation of isLocked, so readItem's check of is_free == 0 restores
        // locked. is_new stores isFeatured directly.
        values.put( "is_free", !data.isLocked() );
        values.put( "is_new", data.isFeatured() );
        values.put( "print_price", data.getKind() );
        values.put( "google_play_sku", data.getPath() );
        values.put( "parent_id", data.getImageUrl2() );
        values.put( "parent_location", data.getThumbnail() );
        values.put( "parent_title", data.getBanner() );
        Map< String, Boolean > features = data.getFeatures();
        // A feature missing from the map yields null from get and so a NULL column, which readItem
        // skips when it rebuilds the map.
        values.put( "email_send", features.get( "email" ) );
        values.put( "facebook_send", features.get( "facebook" ) );
        values.put( "print_send", features.get( "print" ) );
        values.put( "sms_send", features.get( "sms" ) );
        values.put( "twitter_send", features.get( "twitter" ) );
        return values;
    }

    public static ContentValues buildItemUpdate( ContentItem data, ContentItem previous )
    {
        ContentValues values;
        if ( previous == null )
        {
            // A null previous means there is nothing to diff against, so every item column,
            // including id, is put.
            values = buildItemValues( data );
        }
        else
        {
            values = new ContentValues();
            if ( valuesDiffer( data.getId(), previous.getId() ) )
            {
                values.put( "content_id", nullToEmpty( data.getId() ) );
            }
            if ( valuesDiffer( data.getTitle2(), previous.getTitle2() ) )
            {
                values.put( "description", nullToEmpty( data.getTitle2() ) );
            }
            if ( valuesDiffer( data.getSubtitle(), previous.getSubtitle() ) )
            {
                values.put( "cover_verse", data.getSubtitle() );
            }
            if ( valuesDiffer( data.getSummary(), previous.getSummary() ) )
            {
                values.put( "inside_verse", data.getSummary() );
            }
            if ( data.getTimestamp() != previous.getTimestamp() )
            {
                values.put( "last_modified", data.getTimestamp() );
            }
            // Booleans compare with !=, and the stored is_free is again the negation of isLocked.
            if ( data.isLocked() != previous.isLocked() )
            {
                values.put( "is_free", !data.isLocked() );
            }
            if ( data.isFeatured() != previous.isFeatured() )
            {
                values.put( "is_new", data.isFeatured() );
            }
            if ( valuesDiffer( data.getKind(), previous.getKind() ) )
            {
                values.put( "print_price", data.getKind() );
            }
            if ( valuesDiffer( data.getPath(), previous.getPath() ) )
            {
                values.put( "google_play_sku", data.getPath() );
            }
            if ( valuesDiffer( data.getImageUrl2(), previous.getImageUrl2() ) )
            {
                values.put( "parent_id", data.getImageUrl2() );
            }
            if ( valuesDiffer( data.getThumbnail(), previous.getThumbnail() ) )
            {
                values.put( "parent_location", data.getThumbnail() );
            }
            if ( valuesDiffer( data.getBanner(), previous.getBanner() ) )
            {
                values.put( "parent_title", data.getBanner() );
            }
            // Features are compared key by key through valuesDiffer. A key that is absent now but
            // was false before counts as changed and writes NULL; a key absent on both sides is
            // left out.
            Map< String, Boolean > features = data.getFeatures();
            Map< String, Boolean > featuresPrevious = previous.getFeatures();
            if ( valuesDiffer( features.get( "email" ), featuresPrevious.get( "email" ) ) )
            {
                values.put( "email_send", features.get( "email" ) );
            }
            if ( valuesDiffer( features.get( "facebook" ), featuresPrevious.get( "facebook" ) ) )
            {
                values.put( "facebook_send", features.get( "facebook" ) );
            }
            if ( valuesDiffer( features.get( "print" ), featuresPrevious.get( "print" ) ) )
            {
                values.put( "print_send", features.get( "print" ) );
            }
            if ( valuesDiffer( features.get( "sms" ), featuresPrevious.get( "sms" ) ) )
            {
                values.put( "sms_send", features.get( "sms" ) );
            }
            if ( valuesDiffer( features.get( "twitter" ), featuresPrevious.get( "twitter" ) ) )
            {
                values.put( "twitter_send", features.get( "twitter" ) );
            }
        }
        return values;
    }

    public static boolean valuesDiffer( Object valueNew, Object valuePrevious )
    {
        // Null on both sides counts as equal, and a null new value against any non-null previous
        // one differs. Otherwise equals decides: ("a", null) differs because "a".equals(null) is
        // false, while ("a", "a") does not.
        boolean differ;
        if ( valueNew == null && valuePrevious == null )
        {
            differ = false;
        }
        else if ( valueNew == null || !valueNew.equals( valuePrevious ) )
        {
            differ = true;
        }
        else
        {
            differ = false;
        }
        return differ;
    }

    public static String nullToEmpty( String originalValue )
    {
        // The input is returned unchanged unless it is null, in which case the empty string is
        // returned.
        String outputValue = originalValue;
        if ( originalValue == null )
        {
            outputValue = "";
        }
        return outputValue;
    }
}
