package mt.service.ad

/**
 * Remote config "shell_ad_reward_config": how often the rewarded-ad offer shows after the user last
 * accepted it ([positive]) or declined it ([negative]).
 */
class ADRewardConfig {
    var positive: RewardRule = RewardRule()
    var negative: RewardRule = RewardRule()

    class RewardRule {
        var showTimes: Int = 0
        var interval: Int = 0
    }
}
