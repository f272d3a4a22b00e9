package pt.sapo.mobile.android.sapokit.aspect;

import org.aspectj.internal.lang.annotation.ajcDeclareParents;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;

/**
 * AspectJ class for SapoSherlockFragmentInsertion interface.
 * Used for insertion of the inheritance of the Fragment type when the annotation SapoSherlockFragment is used.
 */
@Aspect
public class SapoSherlockFragmentInsertion {

	/**
	 * Holds the single instance of this aspect; it stays null if static initialisation failed.
	 */
	public static SapoSherlockFragmentInsertion ajc$perSingletonInstance = null;

	private static Throwable ajc$initFailureCause;

	static {
		try {
			ajc$postClinit();
		} catch (Throwable e) {
			// The failure is kept so aspectOf can report it as the cause instead of failing class
			// loading.
			ajc$initFailureCause = e;
		}
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new SapoSherlockFragmentInsertion();
	}

	/**
	 * Throws NoAspectBoundException carrying the initialisation failure when no instance exists.
	 */
	public static SapoSherlockFragmentInsertion aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("pt_sapo_mobile_android_sapokit_aspect_SapoSherlockFragmentInsertion",
					ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	/**
	 * Makes types annotated with SapoSherlockFragment extend pt.sapo.mobile.android.sapokit.activity.SapoSherlockFragment.
	 */
	@ajcDeclareParents(isExtends = true, parentTypes = "pt.sapo.mobile.android.sapokit.activity.SapoSherlockFragment", targetTypePattern = "(@pt.sapo.mobile.android.sapokit.annotation.SapoSherlockFragment *)")
	void ajc$declare_parents_1() {}

}
