/*
 * Extends Cling's music track item with an album-art URI. The URI is set at construction when
 * given, or later through a chainable setter.
 */
package com.dravovex.support.model.item;

import java.net.URI;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.Res;

public class MusicTrack extends org.fourthline.cling.support.model.item.MusicTrack {

    public MusicTrack(String id,
                      String parentID,
                      String title,
                      String creator,
                      String album,
                      URI albumArtURI,
                      PersonWithRole artist,
                      Res... resource) {
        super(id, parentID, title, creator, album, artist, resource);

        // A null URI leaves the item without an album-art property instead of storing an empty
        // one.
        if (albumArtURI != null)
            this.setAlbumArt(albumArtURI);
    }

    public MusicTrack setAlbumArt(URI albumArtURI) {
        // Replacing the first property overwrites an existing album-art value rather than adding a
        // second. Returning this lets calls be chained.
        replaceFirstProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(albumArtURI));
        return this;
    }
}
