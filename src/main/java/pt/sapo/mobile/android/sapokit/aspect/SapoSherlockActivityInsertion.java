package pt.sapo.mobile.android.sapokit.aspect;

import org.aspectj.internal.lang.annotation.ajcDeclareParents;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;

/**
 * AspectJ class for SapoSherlockActivityInsertion interface.
 * Used for insertion of the inheritance of the Activity type when the annotation SapoSherlockActivity is used.
 */
@Aspect
public class SapoSherlockActivityInsertion {

	/**
	 * Holds the single instance of this aspect; it stays null if static initialisation failed.
	 */
	public static SapoSherlockActivityInsertion ajc$perSingletonInstance = null;

	private static Throwable ajc$initFailureCause;

	static {
		try {
			ajc$postClinit();
		} catch (Throwable e) {
			// The failure is kept rather than rethrown so aspectOf can report it as the cause.
			ajc$initFailureCause = e;
		}
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new SapoSherlockActivityInsertion();
	}

	/**
	 * Throws NoAspectBoundException carrying the initialisation failure when no instance exists;
	 * call hasAspect first to test without an exception.
	 */
	public static SapoSherlockActivityInsertion aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("pt_sapo_mobile_android_sapokit_aspect_SapoSherlockActivityInsertion",
					ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * True only when static initialisation created the instance.
	 */
	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	/**
	 * Makes types annotated with SapoSherlockActivity extend pt.sapo.mobile.android.sapokit.activity.SapoSherlockActivity.
	 */
	@ajcDeclareParents(isExtends = true, parentTypes = "pt.sapo.mobile.android.sapokit.activity.SapoSherlockActivity", targetTypePattern = "(@pt.sapo.mobile.android.sapokit.annotation.SapoSherlockActivity *)")
	void ajc$declare_parents_1() {}

	/**
	 * Makes types annotated with SapoSherlockFragmentActivity extend pt.sapo.mobile.android.sapokit.activity.SapoSherlockFragmentActivity.
	 */
	@ajcDeclareParents(isExtends = true, parentTypes = "pt.sapo.mobile.android.sapokit.activity.SapoSherlockFragmentActivity", targetTypePattern = "(@pt.sapo.mobile.android.sapokit.annotation.SapoSherlockFragmentActivity *)")
	void ajc$declare_parents_2() {}

}
