/*
 * Callbacks for a moment survey opening, closing, arriving with a count, completing or being found
 * ineligible.
 */
package elvito.com.elvito;

public interface ElviToMomentListener {
    void onMomentSurveyOpened();

    void onMomentSurveyClosed();

    void onMomentSurveyReceived(int surveyCount);

    void onMomentSurveyCompleted();

    void onMomentSurveyNotEligible();
}
