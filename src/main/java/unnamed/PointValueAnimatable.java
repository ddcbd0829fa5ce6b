package unnamed;

import android.graphics.PointF;

import java.util.List;

import org.json.JSONObject;

/**
 * Point value whose keyframes are parsed from JSON.
 */
class PointValueAnimatable extends BaseKeyframeAnimation<PointF,PointF> {
    private PointValueAnimatable(List<Keyframe<PointF>> keyframes, PointF initialValue) {
        super(keyframes, initialValue);
    }

    @Override
    public Animation createAnimation()
    {
        return createKeyframeAnimation();
    }

    public DataSource<PointF> createKeyframeAnimation() {

        // Without animation, a constant at the initial value is used. Otherwise the parsed
        // keyframe list is animated.
        return !hasAnimation() ? new ConstantKeyframes<>(initialValue) :
                new KeyframeListAnimation(keyframes);
    }

    static final class Parser {

        static PointValueAnimatable parse(JSONObject json, AnimationComposition composition) {
            // Keyframes are parsed with the composition's scale.
            KeyframeParser.ParseResult parseResult =
                    KeyframeParser.newInstance(json, composition.getScale(), composition, PointFParserFactory.INSTANCE).parseJson();
            return new PointValueAnimatable(parseResult.keyframes, (PointF) parseResult.initialValue);
        }
    }
}
