package com.google.android.exoplayer2.extractor;

import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.PlayerId;
import com.google.android.exoplayer2.extractor.amr.AmrExtractor;
import com.google.android.exoplayer2.extractor.flac.FlacExtractor;
import com.google.android.exoplayer2.extractor.flv.FlvExtractor;
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Track;
import com.google.android.exoplayer2.extractor.ogg.OggExtractor;
import com.google.android.exoplayer2.extractor.ts.Ac3Extractor;
import com.google.android.exoplayer2.extractor.ts.Ac4Extractor;
import com.google.android.exoplayer2.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer2.extractor.ts.PsExtractor;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.extractor.wav.WavExtractor;
import com.google.android.exoplayer2.metadata.id3.Id3Decoder;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.chunk.BundledChunkExtractor;
import com.google.android.exoplayer2.source.chunk.ChunkExtractor;
import com.google.android.exoplayer2.source.chunk.MediaParserChunkExtractor;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaChunkExtractor;
import com.google.android.exoplayer2.source.hls.MediaParserHlsMediaChunkExtractor;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory;
import com.google.android.exoplayer2.util.DebugViewProvider;
import com.google.android.exoplayer2.util.TimestampAdjuster;
import com.google.android.exoplayer2.video.ColorInfo;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.common.base.Function;

import java.util.List;
import java.util.Map;

/**
 * One class serves many interfaces. Each instance acts through only the interface its type was
 * chosen for; the others still answer through their default branch.
 */
public final class ExtractorFactory implements ExtractorsFactory, Id3Decoder.FramePredicate, Function, Bundleable.Creator, ChunkExtractor.Factory, HlsExtractorFactory, CacheKeyFactory, DebugViewProvider {
    // Selects which implementation each interface method delegates to
    public final int type;

    /**
     * Fixed at construction. Values no switch lists are never rejected; they take each method's
     * default branch.
     */
    public ExtractorFactory(int i) {
        this.type = i;
    }

    @Override // com.google.android.exoplayer2.source.chunk.ChunkExtractor.Factory
    public final ChunkExtractor createProgressiveMediaExtractor(int i, Format format, boolean z, List list, TrackOutput trackOutput, PlayerId playerId) {
        // Only type 20 selects the bundled extractor; every other value, including unrelated
        // types, takes the MediaParser path.
        switch (this.type) {
            case 20:
                return BundledChunkExtractor.a(i, format, z, list, trackOutput, playerId);
            default:
                return MediaParserChunkExtractor.a(i, format, z, list, trackOutput, playerId);
        }
    }

    @Override // com.google.android.exoplayer2.metadata.id3.Id3Decoder.FramePredicate
    public final boolean evaluate(int i, int i2, int i3, int i4, int i5) {
        // Type 6 is the only special case; all other values use the Id3Decoder predicate.
        switch (this.type) {
            case 6:
                return Mp3Extractor.b(i, i2, i3, i4, i5);
            default:
                return Id3Decoder.a(i, i2, i3, i4, i5);
        }
    }

    @Override // com.google.android.exoplayer2.Bundleable.Creator
    public final Bundleable fromBundle(Bundle bundle) {
        // Types 18, 19, 23, 24 and 28 have their own creators. Any other value, including types
        // meant for other interfaces, builds a VideoSize.
        switch (this.type) {
            case 18:
                return AdPlaybackState.a(bundle);
            case 19:
                return AdPlaybackState.AdGroup.a(bundle);
            case 23:
                return Cue.a(bundle);
            case 24:
                return CueGroup.a(bundle);
            case 28:
                return ColorInfo.a(bundle);
            default:
                return VideoSize.a(bundle);
        }
    }

    @Override // com.google.android.exoplayer2.source.hls.HlsExtractorFactory
    public final HlsMediaChunkExtractor createExtractor(Uri uri, Format format, List list, TimestampAdjuster timestampAdjuster, Map map, ExtractorInput extractorInput, PlayerId playerId) {
        // Ignores type; every instance gives the same HLS extractor.
        return MediaParserHlsMediaChunkExtractor.a(uri, format, list, timestampAdjuster, map, extractorInput, playerId);
    }

    @Override // com.google.android.exoplayer2.extractor.ExtractorsFactory
    public final Extractor[] createExtractors(Uri uri, Map map) {
        // Type 0 yields an empty array. Types 6 and 8 are not listed, so they fall through to the
        // WAV default. This switch must stay identical to the no-argument overload below, and uri
        // and map play no part in it.
        switch (this.type) {
            case 0:
                return new Extractor[0];
            case 1:
                return AmrExtractor.a();
            case 2:
                return FlacExtractor.a();
            case 3:
                return FlvExtractor.a();
            case 4:
                return MatroskaExtractor.a();
            case 5:
                return Mp3Extractor.a();
            case 7:
                return FragmentedMp4Extractor.a();
            case 9:
                return Mp4Extractor.b();
            case 10:
                return OggExtractor.a();
            case 11:
                return Ac3Extractor.a();
            case 12:
                return Ac4Extractor.a();
            case 13:
                return AdtsExtractor.a();
            case 14:
                return PsExtractor.a();
            case 15:
                return TsExtractor.a();
            default:
                return WavExtractor.a();
        }
    }

    @Override // com.google.common.base.Function
    public final Object apply(Object obj) {
        // Type 8 expects a Track. Every other type casts obj to Bundleable and throws
        // ClassCastException for anything else.
        switch (this.type) {
            case 8:
                return Mp4Extractor.a((Track) obj);
            default:
                return ((Bundleable) obj).toBundle();
        }
    }

    @Override // com.google.android.exoplayer2.util.DebugViewProvider
    public final SurfaceView getDebugPreviewSurfaceView(int i, int i2) {
        // Always null, whatever the type or size.
        return null;
    }

    @Override // com.google.android.exoplayer2.upstream.cache.CacheKeyFactory
    public final String buildCacheKey(DataSpec dataSpec) {
        // An explicit key wins. Without one, the URI string is the key, so two requests for the
        // same URI with no key share one cache entry.
        String str = dataSpec.key;
        return str != null ? str : dataSpec.uri.toString();
    }

    @Override // com.google.android.exoplayer2.extractor.ExtractorsFactory
    public final Extractor[] createExtractors() {
        switch (this.type) {
            case 0:
                return new Extractor[0];
            case 1:
                return AmrExtractor.a();
            case 2:
                return FlacExtractor.a();
            case 3:
                return FlvExtractor.a();
            case 4:
                return MatroskaExtractor.a();
            case 5:
                return Mp3Extractor.a();
            case 7:
                return FragmentedMp4Extractor.a();
            case 9:
                return Mp4Extractor.b();
            case 10:
                return OggExtractor.a();
            case 11:
                return Ac3Extractor.a();
            case 12:
                return Ac4Extractor.a();
            case 13:
                return AdtsExtractor.a();
            case 14:
                return PsExtractor.a();
            case 15:
                return TsExtractor.a();
            default:
                return WavExtractor.a();
        }
    }
}
