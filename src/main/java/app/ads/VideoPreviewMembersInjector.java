/*
 * Fills the four injected fields of a VideoPreview, which are executor, resources, imageLoader and
 * videoCache, from their suppliers. Unlike the fragment injectors, there is no parent injector to
 * run first. The suppliers are queried again on every accept call, so each preview gets whatever
 * they return at that moment.
 */
package app.ads;

public final class VideoPreviewMembersInjector implements Consumer<VideoPreview> {
    private final Supplier<ThreadDispatcher> executorProvider;
    private final Supplier<ResourceHelper> resourcesProvider;
    private final Supplier<ImageLoader> imageLoaderProvider;
    private final Supplier<ShortVideoCache> videoCacheProvider;

    public VideoPreviewMembersInjector(Supplier<ThreadDispatcher> executorProvider,
                                       Supplier<ResourceHelper> resourcesProvider,
                                       Supplier<ImageLoader> imageLoaderProvider,
                                       Supplier<ShortVideoCache> videoCacheProvider) {
        // These null checks run only when assertions are enabled; otherwise a null supplier fails
        // later, inside accept.
        assert executorProvider != null;
        this.executorProvider = executorProvider;
        assert resourcesProvider != null;
        this.resourcesProvider = resourcesProvider;
        assert imageLoaderProvider != null;
        this.imageLoaderProvider = imageLoaderProvider;
        assert videoCacheProvider != null;
        this.videoCacheProvider = videoCacheProvider;
    }

    @Override
    public void accept(VideoPreview instance) {
        // A null target fails before any supplier is queried.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.executor = executorProvider.get();
        instance.resources = resourcesProvider.get();
        instance.imageLoader = imageLoaderProvider.get();
        instance.videoCache = videoCacheProvider.get();
    }

    /**
     * Static factory that takes the same arguments as the constructor.
     */
    public static Consumer<VideoPreview> create(Supplier<ThreadDispatcher> executorProvider,
                                                Supplier<ResourceHelper> resourcesProvider,
                                                Supplier<ImageLoader> imageLoaderProvider,
                                                Supplier<ShortVideoCache> videoCacheProvider) {
        return new VideoPreviewMembersInjector(executorProvider, resourcesProvider,
                imageLoaderProvider, videoCacheProvider);
    }
}
