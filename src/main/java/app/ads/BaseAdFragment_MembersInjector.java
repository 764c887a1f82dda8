/*
 * Injects BaseAdFragment's members. It runs the injector for the Fragment supertype first, then
 * sets animator from a fresh supplier call. create is a static factory that just wraps the
 * constructor.
 */
package app.ads;

import android.app.Fragment;

public final class BaseAdFragment_MembersInjector implements Consumer<BaseAdFragment>  {

	private final Consumer<Fragment> baseInjector;
	private final Supplier<AnimationHelper> animatorProvider;

	public BaseAdFragment_MembersInjector(
			Consumer<Fragment> baseInjector,
			Supplier<AnimationHelper> animatorProvider) {
		// These asserts only run when assertions are enabled. Otherwise a null supplier fails
		// later, inside accept.
		assert baseInjector != null;
		this.baseInjector = baseInjector;
		assert animatorProvider != null;
		this.animatorProvider = animatorProvider;
	}

	@Override
	public void accept(BaseAdFragment instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		baseInjector.accept(instance);
		instance.animator = animatorProvider.get();
	}

	public static Consumer<BaseAdFragment> create(
			Consumer<Fragment> baseInjector,
			Supplier<AnimationHelper> animatorProvider) {
		return new BaseAdFragment_MembersInjector(
				baseInjector, animatorProvider);
	}
}
